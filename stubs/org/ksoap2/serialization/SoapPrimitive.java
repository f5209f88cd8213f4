// Stand-in for ksoap2-android's SoapPrimitive (org.ksoap2.serialization; the library is not served here).
package org.ksoap2.serialization;

/** A reply element holding text only. */
public class SoapPrimitive {

    final String namespace;
    final String name;
    final String value;

    SoapPrimitive(String namespace, String name, String value) {
        this.namespace = namespace;
        this.name = name;
        this.value = value;
    }

    public Object getValue() {
        return value;
    }

    @Override
    public String toString() {
        return value;
    }
}
