// Stand-in for iText 5's Element (com.itextpdf.text; iText is AGPL, not used): OpenPDF's element and its alignments.
package com.itextpdf.text;

public interface Element extends com.lowagie.text.Element {
}
