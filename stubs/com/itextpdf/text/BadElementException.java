// Stand-in for iText 5's BadElementException (com.itextpdf.text; iText is AGPL, not used): an element OpenPDF cannot use.
package com.itextpdf.text;

public class BadElementException extends DocumentException {

    public BadElementException(Exception cause) {
        super(cause);
    }
}
