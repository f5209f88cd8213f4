// Stand-in for iText 5's Font (com.itextpdf.text; iText is AGPL, not used): an OpenPDF font.
package com.itextpdf.text;

public class Font extends com.lowagie.text.Font {

    public enum FontFamily {
        COURIER(com.lowagie.text.Font.COURIER),
        TIMES_ROMAN(com.lowagie.text.Font.TIMES_ROMAN);

        final int family;

        FontFamily(int family) {
            this.family = family;
        }
    }

    public Font(FontFamily family, float size, int style) {
        super(family.family, size, style);
    }
}
