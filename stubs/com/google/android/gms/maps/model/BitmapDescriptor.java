// Stand-in for Google Maps' BitmapDescriptor (com.google.android.gms.maps.model; Play services are not on the class path).
package com.google.android.gms.maps.model;

/** The image of a marker: a drawable resource. */
public final class BitmapDescriptor {

    public final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
