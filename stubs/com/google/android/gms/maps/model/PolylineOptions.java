// Stand-in for Google Maps' PolylineOptions (com.google.android.gms.maps.model; Play services are not on the class path).
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class PolylineOptions {

    final List<LatLng> points = new ArrayList<>();
    int color = 0xff000000;

    public PolylineOptions add(LatLng... points) {
        this.points.addAll(Arrays.asList(points));
        return this;
    }

    public PolylineOptions color(int color) {
        this.color = color;
        return this;
    }

    /** Whether the segments follow great circles; the map draws them as straight lines at its scale either way. */
    public PolylineOptions geodesic(boolean geodesic) {
        return this;
    }
}
