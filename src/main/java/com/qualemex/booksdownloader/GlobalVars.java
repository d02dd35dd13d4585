package com.qualemex.booksdownloader;

/**
 * Shared state passed between screens; each activity reads what the previous one wrote.
 */
public class GlobalVars {
   public static String needresolution = "";
   public static String bookid = "";
   public static int pagescount = 0;
   public static String outputfolder = "";
   public static String searchstr = "";
   public static String booktitle = "";
   public static String bookimage = "";
   public static String bookauthor = "";
}
