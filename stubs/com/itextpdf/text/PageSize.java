// Stand-in for iText 5's PageSize (com.itextpdf.text; iText is AGPL, not used): OpenPDF's page sizes.
package com.itextpdf.text;

public class PageSize {

    public static final com.lowagie.text.Rectangle A4 = com.lowagie.text.PageSize.A4;
}
