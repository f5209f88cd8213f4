// Stand-in for Google Maps' GoogleMap (com.google.android.gms.maps; Play services are not on the class path).
package com.google.android.gms.maps;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** A map kept in memory (markers, circles, lines, camera, listeners) and drawn by its MapView. */
public class GoogleMap {

    public static final int MAP_TYPE_NONE = 0;
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMarkerClickListener {
        /** True when the click is handled; false lets the map centre on the marker and show its info window. */
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    /** Called while the user drags the map. */
    public interface OnCameraMoveListener {
        void onCameraMove();
    }

    public interface InfoWindowAdapter {
        /** The whole window, or null for the default frame around getInfoContents. */
        View getInfoWindow(Marker marker);

        /** The window's contents, or null for the marker's title. */
        View getInfoContents(Marker marker);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    final List<Marker> markers = new CopyOnWriteArrayList<>();
    final List<Circle> circles = new CopyOnWriteArrayList<>();
    final List<Polyline> polylines = new CopyOnWriteArrayList<>();
    final Runnable changed;
    final UiSettings uiSettings;
    CameraPosition camera = new CameraPosition.Builder().build();
    int mapType = MAP_TYPE_NORMAL;
    boolean myLocationEnabled;
    boolean trafficEnabled;
    OnMapClickListener mapClickListener;
    OnMarkerClickListener markerClickListener;
    OnInfoWindowClickListener infoWindowClickListener;
    OnCameraMoveListener cameraMoveListener;
    InfoWindowAdapter infoWindowAdapter;
    private ValueAnimator animation;
    private CancelableCallback animationCallback;

    GoogleMap(MapView view) {
        changed = view::redraw;
        uiSettings = new UiSettings(changed);
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, markers, changed);
        markers.add(marker);
        changed.run();
        return marker;
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(options, changed);
        circles.add(circle);
        changed.run();
        return circle;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options, changed);
        polylines.add(polyline);
        changed.run();
        return polyline;
    }

    /** Removes every marker, circle and line. */
    public void clear() {
        markers.clear();
        circles.clear();
        polylines.clear();
        changed.run();
    }

    public void setMapType(int type) {
        mapType = type;
        changed.run();
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void moveCamera(CameraUpdate update) {
        stopAnimation();
        camera = update.apply(camera);
        changed.run();
    }

    /** Moves the camera there over the duration given (ms); the callback hears when it is done or cut short. */
    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        stopAnimation();
        final CameraPosition from = camera, to = update.apply(camera);
        animationCallback = callback;
        animation = ValueAnimator.ofFloat(0, 1).setDuration(durationMs);
        animation.addUpdateListener(a -> {
            float f = a.getAnimatedFraction();
            camera = new CameraPosition.Builder()
                    .target(new LatLng(from.target.latitude + f * (to.target.latitude - from.target.latitude),
                            from.target.longitude + f * (to.target.longitude - from.target.longitude)))
                    .zoom(from.zoom + f * (to.zoom - from.zoom)).tilt(from.tilt + f * (to.tilt - from.tilt)).bearing(to.bearing).build();
            changed.run();
        });
        animation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator a) {
                if (a != animation) return;
                camera = to;
                animation = null;
                changed.run();
                CancelableCallback done = animationCallback;
                animationCallback = null;
                if (done != null) done.onFinish();
            }
        });
        animation.start();
    }

    private void stopAnimation() {
        ValueAnimator running = animation;
        CancelableCallback cut = animationCallback;
        animation = null;
        animationCallback = null;
        if (running != null) running.cancel();
        if (cut != null) cut.onCancel();
    }

    /** There are no traffic data here, so the traffic layer shows nothing. */
    public void setTrafficEnabled(boolean enabled) {
        trafficEnabled = enabled;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /** Shows the device's last known position as a blue dot (needs the location permission). */
    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        changed.run();
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public void setOnCameraMoveListener(OnCameraMoveListener listener) {
        cameraMoveListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }
}
