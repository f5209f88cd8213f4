// Stand-in for Google Maps' Circle (com.google.android.gms.maps.model; Play services are not on the class path).
package com.google.android.gms.maps.model;

/** A circle on a map, its radius in metres. */
public final class Circle {

    private final Runnable changed;
    private LatLng center;
    public final double radius;
    public final float strokeWidth;
    public final int strokeColor;
    public final int fillColor;

    /** Made by the map, which redraws on changed. */
    public Circle(CircleOptions options, Runnable changed) {
        this.changed = changed;
        center = options.center;
        radius = options.radius;
        strokeWidth = options.strokeWidth;
        strokeColor = options.strokeColor;
        fillColor = options.fillColor;
    }

    public LatLng getCenter() {
        return center;
    }

    public void setCenter(LatLng center) {
        this.center = center;
        changed.run();
    }
}
