// Stand-in for Google Maps' Marker (com.google.android.gms.maps.model; Play services are not on the class path).
package com.google.android.gms.maps.model;

import java.util.List;

/** A marker on a map; at most one marker of a map has its info window shown. */
public final class Marker {

    private final List<Marker> markers;
    private final Runnable changed;
    private LatLng position;
    private String title;
    public final BitmapDescriptor icon;
    private boolean infoWindowShown;

    /** Made by the map, which keeps its markers in the list given and redraws on changed. */
    public Marker(MarkerOptions options, List<Marker> markers, Runnable changed) {
        this.markers = markers;
        this.changed = changed;
        position = options.position;
        title = options.title;
        icon = options.icon;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
        changed.run();
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
        changed.run();
    }

    public void showInfoWindow() {
        for (Marker marker : markers) marker.infoWindowShown = false;
        infoWindowShown = markers.contains(this);
        changed.run();
    }

    public void hideInfoWindow() {
        infoWindowShown = false;
        changed.run();
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    public void remove() {
        infoWindowShown = false;
        markers.remove(this);
        changed.run();
    }
}
