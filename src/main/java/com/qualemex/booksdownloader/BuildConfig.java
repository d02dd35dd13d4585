package com.qualemex.booksdownloader;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
