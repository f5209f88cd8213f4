// Stand-in for Google Maps' BitmapDescriptorFactory (com.google.android.gms.maps.model; Play services are not on the class path).
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
