// Stand-in for iText 5's Document (com.itextpdf.text; iText is AGPL, not used): an OpenPDF document.
package com.itextpdf.text;

public class Document extends com.lowagie.text.Document {
}
