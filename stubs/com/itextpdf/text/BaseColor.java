// Stand-in for iText 5's BaseColor (com.itextpdf.text; iText is AGPL, not used): the colour type OpenPDF takes.
package com.itextpdf.text;

public class BaseColor extends java.awt.Color {

    public BaseColor(int red, int green, int blue) {
        super(red, green, blue);
    }
}
