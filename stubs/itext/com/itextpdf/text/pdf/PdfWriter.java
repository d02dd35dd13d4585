/*
 * Stand-in for iText 5's PdfWriter (AGPL, not used here): the member MainActivity3 calls,
 * handed on to OpenPDF's PdfWriter.
 */
package com.itextpdf.text.pdf;

import com.itextpdf.text.Document;

import java.io.OutputStream;

public class PdfWriter {

    public static com.lowagie.text.pdf.PdfWriter getInstance(Document document, OutputStream os) {
        return com.lowagie.text.pdf.PdfWriter.getInstance(document, os);
    }
}
