/*
 * Stand-in for iText 5's Document (AGPL, not used here): the members MainActivity3 calls,
 * handed on to OpenPDF's Document.
 */
package com.itextpdf.text;

import com.lowagie.text.Rectangle;

public class Document extends com.lowagie.text.Document {

    public Document(Rectangle pageSize) {
        super(pageSize);
    }

    public boolean add(Image image) {
        return add(image.image);
    }
}
