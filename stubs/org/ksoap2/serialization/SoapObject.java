// Stand-in for ksoap2-android's SoapObject (org.ksoap2.serialization; the library is not served here).
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

/** A named element with ordered properties: a request method with its parameters, or a complex reply element. */
public class SoapObject {

    final String namespace;
    final String name;
    final List<String> names = new ArrayList<>();
    final List<Object> values = new ArrayList<>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public SoapObject addProperty(String name, Object value) {
        names.add(name);
        values.add(value);
        return this;
    }
}
