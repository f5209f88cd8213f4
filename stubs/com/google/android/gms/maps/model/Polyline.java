// Stand-in for Google Maps' Polyline (com.google.android.gms.maps.model; Play services are not on the class path).
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/** A line through points on a map. */
public final class Polyline {

    private final Runnable changed;
    private List<LatLng> points;
    public final int color;

    /** Made by the map, which redraws on changed. */
    public Polyline(PolylineOptions options, Runnable changed) {
        this.changed = changed;
        points = new ArrayList<>(options.points);
        color = options.color;
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public void setPoints(List<LatLng> points) {
        this.points = new ArrayList<>(points);
        changed.run();
    }
}
