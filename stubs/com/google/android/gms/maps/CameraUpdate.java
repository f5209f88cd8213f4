// Stand-in for Google Maps' CameraUpdate (com.google.android.gms.maps; Play services are not on the class path).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/** A camera move: to a whole position, or to a point and zoom keeping tilt and bearing. */
public final class CameraUpdate {

    private final CameraPosition position;
    private final LatLng target;
    private final float zoom;

    CameraUpdate(CameraPosition position, LatLng target, float zoom) {
        this.position = position;
        this.target = target;
        this.zoom = zoom;
    }

    CameraPosition apply(CameraPosition current) {
        if (position != null) return position;
        return new CameraPosition.Builder().target(target).zoom(zoom).tilt(current.tilt).bearing(current.bearing).build();
    }
}
