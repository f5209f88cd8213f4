// Stand-in for iText 5's PdfPageEventHelper (com.itextpdf.text.pdf; iText is AGPL, not used): page events of a PdfWriter.
package com.itextpdf.text.pdf;

import com.itextpdf.text.Document;

public class PdfPageEventHelper {

    /** Called as each page is finished, before the next one starts; subclasses draw on it here. */
    public void onEndPage(PdfWriter writer, Document document) {
    }
}
