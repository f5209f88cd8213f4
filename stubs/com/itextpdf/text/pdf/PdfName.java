// Stand-in for iText 5's PdfName (com.itextpdf.text.pdf; iText is AGPL, not used): OpenPDF names.
package com.itextpdf.text.pdf;

public class PdfName {

    /** Marks content that is page decoration (e.g. a page number) rather than document text. */
    public static final com.lowagie.text.pdf.PdfName ARTIFACT = new com.lowagie.text.pdf.PdfName("Artifact");
}
