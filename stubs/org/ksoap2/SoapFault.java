// Stand-in for ksoap2-android's SoapFault (org.ksoap2; the library is not served here).
package org.ksoap2;

import java.io.IOException;

/** A Fault element received in place of a reply. */
public class SoapFault extends IOException {

    public final String faultcode;
    public final String faultstring;

    public SoapFault(String faultcode, String faultstring) {
        super(faultcode + ": " + faultstring);
        this.faultcode = faultcode;
        this.faultstring = faultstring;
    }
}
