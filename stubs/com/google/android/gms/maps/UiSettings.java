// Stand-in for Google Maps' UiSettings (com.google.android.gms.maps; Play services are not on the class path).
package com.google.android.gms.maps;

public final class UiSettings {

    private final Runnable changed;
    boolean mapToolbarEnabled = true;
    boolean zoomControlsEnabled = true;
    boolean gesturesEnabled = true;

    UiSettings(Runnable changed) {
        this.changed = changed;
    }

    /** The toolbar shown with a marker's info window, which opens the marker's point in a maps app. */
    public void setMapToolbarEnabled(boolean enabled) {
        mapToolbarEnabled = enabled;
        changed.run();
    }

    /** The + and - buttons at the side of the map. */
    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
        changed.run();
    }

    /** Whether dragging moves the map. */
    public void setAllGesturesEnabled(boolean enabled) {
        gesturesEnabled = enabled;
    }
}
