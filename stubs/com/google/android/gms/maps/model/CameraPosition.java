// Stand-in for Google Maps' CameraPosition (com.google.android.gms.maps.model; Play services are not on the class path).
package com.google.android.gms.maps.model;

/** Where the map looks: the point at the centre, the zoom level, the tilt and the bearing in degrees. */
public final class CameraPosition {

    public final LatLng target;
    public final float zoom;
    public final float tilt;
    public final float bearing;

    private CameraPosition(LatLng target, float zoom, float tilt, float bearing) {
        this.target = target;
        this.zoom = zoom;
        this.tilt = tilt;
        this.bearing = bearing;
    }

    public static final class Builder {
        private LatLng target = new LatLng(0, 0);
        private float zoom;
        private float tilt;
        private float bearing;

        public Builder target(LatLng target) {
            this.target = target;
            return this;
        }

        public Builder zoom(float zoom) {
            this.zoom = zoom;
            return this;
        }

        public Builder tilt(float tilt) {
            this.tilt = tilt;
            return this;
        }

        public Builder bearing(float bearing) {
            this.bearing = bearing;
            return this;
        }

        public CameraPosition build() {
            return new CameraPosition(target, Math.max(2, Math.min(21, zoom)), Math.max(0, Math.min(90, tilt)), (bearing % 360 + 360) % 360);
        }
    }
}
