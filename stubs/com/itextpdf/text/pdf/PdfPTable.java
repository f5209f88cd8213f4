// Stand-in for iText 5's PdfPTable (com.itextpdf.text.pdf; iText is AGPL, not used): an OpenPDF table.
package com.itextpdf.text.pdf;

public class PdfPTable extends com.lowagie.text.pdf.PdfPTable {

    public PdfPTable(int columns) {
        super(columns);
    }

    public float writeSelectedRows(int rowStart, int rowEnd, float xPos, float yPos, PdfContentByte canvas) {
        return writeSelectedRows(rowStart, rowEnd, xPos, yPos, canvas.content);
    }
}
