// Stand-in for iText 5's Image (com.itextpdf.text; iText is AGPL, not used): holds an OpenPDF image.
package com.itextpdf.text;

import java.io.IOException;
import java.net.URL;

public class Image {

    public final com.lowagie.text.Image image;

    private Image(com.lowagie.text.Image image) {
        this.image = image;
    }

    /** An image file (PNG, JPEG, GIF...) by path or URL. */
    public static Image getInstance(String filename) throws BadElementException, IOException {
        try {
            return new Image(com.lowagie.text.Image.getInstance(filename));
        } catch (com.lowagie.text.BadElementException e) {
            throw new BadElementException(e);
        }
    }

    /** An image from the bytes of an image file. */
    public static Image getInstance(byte[] data) throws BadElementException, IOException {
        try {
            return new Image(com.lowagie.text.Image.getInstance(data));
        } catch (com.lowagie.text.BadElementException e) {
            throw new BadElementException(e);
        }
    }

    public URL getUrl() {
        return image.getUrl();
    }

    public void scaleAbsolute(float width, float height) {
        image.scaleAbsolute(width, height);
    }
}
