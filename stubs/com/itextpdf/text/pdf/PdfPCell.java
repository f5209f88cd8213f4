// Stand-in for iText 5's PdfPCell (com.itextpdf.text.pdf; iText is AGPL, not used): an OpenPDF table cell.
package com.itextpdf.text.pdf;

import com.itextpdf.text.Image;
import com.itextpdf.text.Phrase;

public class PdfPCell extends com.lowagie.text.pdf.PdfPCell {

    public PdfPCell(Phrase phrase) {
        super(phrase);
    }

    /** A cell showing the image. */
    public PdfPCell(Image image) {
        super(image == null ? null : image.image);
    }
}
