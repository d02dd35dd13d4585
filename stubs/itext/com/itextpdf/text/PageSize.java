/*
 * Stand-in for iText 5's PageSize (AGPL, not used here): the size MainActivity3 uses, taken
 * from OpenPDF.
 */
package com.itextpdf.text;

import com.lowagie.text.Rectangle;

public class PageSize {

    public static final Rectangle A4 = com.lowagie.text.PageSize.A4;
}
