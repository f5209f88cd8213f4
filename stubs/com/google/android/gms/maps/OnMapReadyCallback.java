// Stand-in for Google Maps' OnMapReadyCallback (com.google.android.gms.maps; Play services are not on the class path).
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
