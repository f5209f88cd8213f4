// Stand-in for iText 5's PdfWriter (com.itextpdf.text.pdf; iText is AGPL, not used): holds OpenPDF's writer.
package com.itextpdf.text.pdf;

import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;

import java.io.OutputStream;

public class PdfWriter {

    private final com.lowagie.text.pdf.PdfWriter writer;
    private final Document document;

    private PdfWriter(com.lowagie.text.pdf.PdfWriter writer, Document document) {
        this.writer = writer;
        this.document = document;
    }

    /** Writes the document, as it is filled, as PDF to the stream. */
    public static PdfWriter getInstance(Document document, OutputStream os) throws DocumentException {
        return new PdfWriter(com.lowagie.text.pdf.PdfWriter.getInstance(document, os), document);
    }

    public void setPageEvent(final PdfPageEventHelper event) {
        writer.setPageEvent(new com.lowagie.text.pdf.PdfPageEventHelper() {
            @Override
            public void onEndPage(com.lowagie.text.pdf.PdfWriter pdfWriter, com.lowagie.text.Document pdfDocument) {
                event.onEndPage(PdfWriter.this, document);
            }
        });
    }

    public PdfContentByte getDirectContent() {
        return new PdfContentByte(writer.getDirectContent());
    }

    public int getPageNumber() {
        return writer.getPageNumber();
    }
}
