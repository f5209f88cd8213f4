// Stand-in for iText 5's Rectangle (com.itextpdf.text; iText is AGPL, not used): OpenPDF's border constants.
package com.itextpdf.text;

public class Rectangle {

    public static final int NO_BORDER = com.lowagie.text.Rectangle.NO_BORDER;
}
