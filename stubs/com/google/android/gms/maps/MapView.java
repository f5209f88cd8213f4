// Stand-in for Google Maps' MapView (com.google.android.gms.maps; Play services are not on the class path).
package com.google.android.gms.maps;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Draws its GoogleMap in Web Mercator at the camera's zoom: a plain ground colour per map type (no tiles),
 * circles, lines, markers and the info window of the selected marker. Dragging moves the camera; a tap
 * selects a marker or clicks the map.
 */
public class MapView extends FrameLayout {

    private static final int[] GROUND = {Color.TRANSPARENT, 0xfff2efe9, 0xff3b4a3a, 0xffdfe8d0};

    private GoogleMap map;
    private final List<OnMapReadyCallback> waiting = new ArrayList<>();
    private final Map<Integer, Drawable> icons = new HashMap<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density = getResources().getDisplayMetrics().density;
    private View infoWindow;
    private Marker infoWindowMarker;
    private Button toolbar;
    private View zoomControls;
    private float downX, downY, lastX, lastY;
    private boolean dragging;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    /** Creates the map; callbacks asked for before it get it now. */
    public void onCreate(Bundle savedInstanceState) {
        if (map == null) {
            map = new GoogleMap(this);
            LinearLayout zoom = new LinearLayout(getContext());
            zoom.setOrientation(LinearLayout.VERTICAL);
            for (final int step : new int[]{1, -1}) {
                Button button = new Button(getContext());
                button.setText(step > 0 ? "+" : "-");
                button.setOnClickListener(v -> map.moveCamera(CameraUpdateFactory.newLatLngZoom(map.camera.target, map.camera.zoom + step)));
                zoom.addView(button);
            }
            addView(zoom, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.CENTER_VERTICAL));
            zoomControls = zoom;
        }
        for (OnMapReadyCallback callback : waiting) getMapAsync(callback);
        waiting.clear();
    }

    /** Draws the map again as the screen comes back. */
    public void onResume() {
        redraw();
    }

    /** Nothing of the map runs while the screen is away. */
    public void onPause() {
    }

    /** Lets go of the map and its drawn icons. */
    public void onDestroy() {
        icons.clear();
    }

    /** Hands the map to the callback on the main thread, once onCreate has made it, without waiting for the view's window. */
    public void getMapAsync(final OnMapReadyCallback callback) {
        if (map == null) waiting.add(callback);
        else new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
    }

    void redraw() {
        if (map == null) return;
        if (Looper.myLooper() != Looper.getMainLooper()) {
            post(this::redraw);
            return;
        }
        Marker shown = null;
        for (Marker marker : map.markers) if (marker.isInfoWindowShown()) shown = marker;
        if (shown != infoWindowMarker) {
            if (infoWindow != null) removeView(infoWindow);
            if (toolbar != null) removeView(toolbar);
            infoWindow = toolbar = null;
            infoWindowMarker = shown;
            if (shown != null) showInfoWindow(shown);
        }
        zoomControls.setVisibility(map.uiSettings.zoomControlsEnabled ? VISIBLE : GONE);
        requestLayout();
        invalidate();
    }

    private void showInfoWindow(final Marker marker) {
        GoogleMap.InfoWindowAdapter adapter = map.infoWindowAdapter;
        infoWindow = adapter == null ? null : adapter.getInfoWindow(marker);
        if (infoWindow == null) {
            View contents = adapter == null ? null : adapter.getInfoContents(marker);
            if (contents == null && marker.getTitle() == null) return;
            if (contents == null) {
                TextView title = new TextView(getContext());
                title.setText(marker.getTitle());
                title.setTextColor(Color.BLACK);
                contents = title;
            }
            FrameLayout frame = new FrameLayout(getContext());
            frame.setBackgroundColor(Color.WHITE);
            int pad = Math.round(8 * density);
            frame.setPadding(pad, pad, pad, pad);
            frame.addView(contents);
            infoWindow = frame;
        }
        infoWindow.setOnClickListener(v -> {
            if (map.infoWindowClickListener != null) map.infoWindowClickListener.onInfoWindowClick(marker);
        });
        addView(infoWindow, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        if (map.uiSettings.mapToolbarEnabled) {
            toolbar = new Button(getContext());
            toolbar.setText("Mapa");
            toolbar.setOnClickListener(v -> {
                LatLng at = marker.getPosition();
                Intent open = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + at.latitude + "," + at.longitude));
                if (open.resolveActivity(getContext().getPackageManager()) != null) getContext().startActivity(open);
            });
            addView(toolbar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (infoWindow != null && infoWindowMarker != null) {
            RectF body = bounds(infoWindowMarker);
            int width = infoWindow.getMeasuredWidth(), height = infoWindow.getMeasuredHeight();
            int x = Math.round(body.centerX() - width / 2f), y = Math.round(body.top) - height;
            infoWindow.layout(x, y, x + width, y + height);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (map == null) return;
        canvas.drawColor(GROUND[map.mapType]);
        for (Circle circle : map.circles) {
            PointF center = toScreen(circle.getCenter());
            float radius = (float) (circle.radius / metersPerPixel(circle.getCenter().latitude));
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(circle.fillColor);
            canvas.drawCircle(center.x, center.y, radius, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(circle.strokeWidth);
            paint.setColor(circle.strokeColor);
            canvas.drawCircle(center.x, center.y, radius, paint);
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4 * density);
        for (Polyline line : map.polylines) {
            Path path = new Path();
            for (LatLng point : line.getPoints()) {
                PointF p = toScreen(point);
                if (path.isEmpty()) path.moveTo(p.x, p.y);
                else path.lineTo(p.x, p.y);
            }
            paint.setColor(line.color);
            canvas.drawPath(path, paint);
        }
        paint.setStyle(Paint.Style.FILL);
        for (Marker marker : map.markers) {
            RectF body = bounds(marker);
            Drawable icon = icon(marker);
            if (icon != null) {
                icon.setBounds(Math.round(body.left), Math.round(body.top), Math.round(body.right), Math.round(body.bottom));
                icon.draw(canvas);
            } else {
                paint.setColor(0xffd32f2f);
                canvas.drawCircle(body.centerX(), body.centerY(), body.width() / 2, paint);
            }
        }
        Location here = map.myLocationEnabled ? lastKnownLocation() : null;
        if (here != null) {
            PointF p = toScreen(new LatLng(here.getLatitude(), here.getLongitude()));
            paint.setColor(0xff1e88e5);
            canvas.drawCircle(p.x, p.y, 6 * density, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (map == null) return super.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                downY = lastY = event.getY();
                dragging = false;
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.hypot(event.getX() - downX, event.getY() - downY) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) dragging = true;
                if (dragging && map.uiSettings.gesturesEnabled) {
                    CameraPosition camera = map.camera;
                    LatLng target = fromScreen(getWidth() / 2f - (event.getX() - lastX), getHeight() / 2f - (event.getY() - lastY));
                    map.camera = new CameraPosition.Builder().target(target).zoom(camera.zoom).tilt(camera.tilt).bearing(camera.bearing).build();
                    lastX = event.getX();
                    lastY = event.getY();
                    redraw();
                    if (map.cameraMoveListener != null) map.cameraMoveListener.onCameraMove();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!dragging) tap(event.getX(), event.getY());
                return true;
            default:
                return true;
        }
    }

    private void tap(float x, float y) {
        for (int i = map.markers.size() - 1; i >= 0; i--) {
            Marker marker = map.markers.get(i);
            RectF body = bounds(marker);
            body.inset(Math.min(0, body.width() / 2 - 24 * density), Math.min(0, body.height() / 2 - 24 * density));
            if (!body.contains(x, y)) continue;
            if (map.markerClickListener == null || !map.markerClickListener.onMarkerClick(marker)) {
                CameraPosition camera = map.camera;
                map.camera = new CameraPosition.Builder().target(marker.getPosition()).zoom(camera.zoom).tilt(camera.tilt).bearing(camera.bearing).build();
                if (marker.getTitle() != null || map.infoWindowAdapter != null) marker.showInfoWindow();
                else redraw();
            }
            return;
        }
        if (infoWindowMarker != null) infoWindowMarker.hideInfoWindow();
        if (map.mapClickListener != null) map.mapClickListener.onMapClick(fromScreen(x, y));
    }

    /** Where a marker is drawn: its icon (or a 16 dp disc) standing on its point. */
    private RectF bounds(Marker marker) {
        PointF p = toScreen(marker.getPosition());
        Drawable icon = icon(marker);
        float width = icon == null || icon.getIntrinsicWidth() <= 0 ? 16 * density : icon.getIntrinsicWidth();
        float height = icon == null || icon.getIntrinsicHeight() <= 0 ? width : icon.getIntrinsicHeight();
        return new RectF(p.x - width / 2, p.y - height, p.x + width / 2, p.y);
    }

    private Drawable icon(Marker marker) {
        if (marker.icon == null) return null;
        Drawable icon = icons.get(marker.icon.resourceId);
        if (icon == null) {
            icon = ContextCompat.getDrawable(getContext(), marker.icon.resourceId);
            icons.put(marker.icon.resourceId, icon);
        }
        return icon;
    }

    private Location lastKnownLocation() {
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) return null;
        LocationManager manager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (best == null || location.getTime() > best.getTime())) best = location;
        }
        return best;
    }

    private double worldSize() {
        return 256 * density * Math.pow(2, map.camera.zoom);
    }

    private static double mercatorY(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    private PointF toScreen(LatLng point) {
        double world = worldSize();
        LatLng target = map.camera.target;
        return new PointF((float) (getWidth() / 2.0 + (point.longitude - target.longitude) / 360 * world),
                (float) (getHeight() / 2.0 + (mercatorY(point.latitude) - mercatorY(target.latitude)) * world));
    }

    private LatLng fromScreen(float x, float y) {
        double world = worldSize();
        LatLng target = map.camera.target;
        double mercator = mercatorY(target.latitude) + (y - getHeight() / 2.0) / world;
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * mercator)))), target.longitude + (x - getWidth() / 2.0) / world * 360);
    }

    private double metersPerPixel(double latitude) {
        return 40075016.686 * Math.cos(Math.toRadians(latitude)) / worldSize();
    }
}
