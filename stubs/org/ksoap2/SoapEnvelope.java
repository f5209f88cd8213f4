// Stand-in for ksoap2-android's SoapEnvelope (org.ksoap2; the library is not served here).
package org.ksoap2;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

/** A SOAP message: written as the request body and filled from the reply. Only SOAP 1.1 is spoken. */
public abstract class SoapEnvelope {

    public static final int VER11 = 110;

    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    public static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

    protected SoapEnvelope(int version) {
        if (version != VER11) throw new IllegalArgumentException("only SOAP 1.1 (VER11) is supported");
    }

    /** The whole request document. */
    public abstract String write();

    /** Reads the reply; the parser stands before the Envelope element. */
    public abstract void parse(XmlPullParser parser) throws IOException, XmlPullParserException;
}
