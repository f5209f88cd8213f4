// Stand-in for Play services' LocationServices (com.google.android.gms.location; Play services are not on the class path).
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public final class LocationServices {

    private LocationServices() {
    }

    public static final Api API = new Api("LocationServices.API");

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();
}
