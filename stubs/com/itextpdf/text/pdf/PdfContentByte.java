// Stand-in for iText 5's PdfContentByte (com.itextpdf.text.pdf; iText is AGPL, not used): holds OpenPDF's.
package com.itextpdf.text.pdf;

public class PdfContentByte {

    final com.lowagie.text.pdf.PdfContentByte content;

    PdfContentByte(com.lowagie.text.pdf.PdfContentByte content) {
        this.content = content;
    }

    public void beginMarkedContentSequence(com.lowagie.text.pdf.PdfName tag) {
        content.beginMarkedContentSequence(tag);
    }

    public void endMarkedContentSequence() {
        content.endMarkedContentSequence();
    }
}
