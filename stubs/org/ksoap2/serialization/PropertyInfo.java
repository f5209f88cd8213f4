// Stand-in for ksoap2-android's PropertyInfo (org.ksoap2.serialization; the library is not served here).
package org.ksoap2.serialization;

/** The type of a property. Values added to a SoapObject are written by their own text form. */
public class PropertyInfo {

    public static final Class<String> STRING_CLASS = String.class;

    public Object type;

    public void setType(Object type) {
        this.type = type;
    }
}
