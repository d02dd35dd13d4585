/*
 * Stand-in for iText 5's Image (AGPL, not used here): the members MainActivity3 calls, handed
 * on to OpenPDF's Image.
 */
package com.itextpdf.text;

import com.lowagie.text.Rectangle;

import java.io.IOException;

public class Image {

    final com.lowagie.text.Image image;

    Image(com.lowagie.text.Image image) {
        this.image = image;
    }

    public static Image getInstance(String filename) throws IOException {
        return new Image(com.lowagie.text.Image.getInstance(filename));
    }

    public void setAbsolutePosition(float absoluteX, float absoluteY) {
        image.setAbsolutePosition(absoluteX, absoluteY);
    }

    public void scaleToFit(Rectangle rectangle) {
        image.scaleToFit(rectangle.getWidth(), rectangle.getHeight());
    }
}
