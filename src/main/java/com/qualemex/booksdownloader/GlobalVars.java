/*
 * Holds mutable static state shared by the activities: the search text and chosen width from the
 * start screen, the picked book's fields, its page count and the output folder.
 */
package com.qualemex.booksdownloader;

public class GlobalVars {
   public static String needresolution = "";
   public static String bookid = "";
   public static int pagescount = 0;
   public static String outputfolder = "";
   public static String searchstr = "";
   public static String booktitle = "";
   public static String bookimage = "";
   public static String bookauthor = "";
   // Addresses of the volumes search service and the page-listing service.
   public static String apiurl = "https://www.googleapis.com";
   public static String booksurl = "http://books.google.com";
}
