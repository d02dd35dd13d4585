package com.qualemex.booksdownloader;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import booksservice.BooksServer;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start (mvn -q test -Dtest=Start): Android's part and no more. It starts the books
 * services stand-in, points the app's service settings at it, launches the manifest's launcher
 * activity under Robolectric as Android would, and prints what its screen shows. The tests join
 * the app the same way.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	static BooksServer server;

	public static void startServices() throws Exception {
		if (server == null) {
			server = new BooksServer(new File("stubs/books/catalogue.txt"));
		}
		GlobalVars.apiurl = server.url();
		GlobalVars.booksurl = server.url();
	}

	/** Starts the activity that the manifest marks MAIN/LAUNCHER, as a tap on the app's icon does. */
	public static Activity launch() {
		Context context = RuntimeEnvironment.getApplication();
		return start(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
	}

	/** Starts the activity that the given screen last asked for, as Android would. */
	public static Activity next(Activity activity) {
		return start(shadowOf(activity).getNextStartedActivity());
	}

	static Activity start(Intent intent) {
		return Robolectric.buildActivity(shadowOf(intent).getIntentClass().asSubclass(Activity.class), intent).setup().get();
	}

	/** Prints each shown view of the screen, one a line, with its text or chosen item. */
	static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		String shows = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\""
				: view instanceof AdapterView ? " " + ((AdapterView<?>) view).getSelectedItem() : "";
		System.out.println(indent + view.getClass().getSimpleName() + shows + (view.isEnabled() ? "" : " (disabled)"));
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			print(((ViewGroup) view).getChildAt(i), indent + "  ");
		}
	}

	@Test
	public void start() throws Exception {
		startServices();
		Activity activity = launch();
		System.out.println(activity.getTitle());
		print(activity.findViewById(android.R.id.content), "");
	}
}
