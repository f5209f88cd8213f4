// Stand-in for Play services' FusedLocationProviderApi (com.google.android.gms.location; Play services are not on the
// class path): locations come from Android's LocationManager (GPS when high accuracy is asked for and on, else the
// network provider, else any enabled one).
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FusedLocationProviderApi {

    private final Map<LocationListener, Registration> registrations = new ConcurrentHashMap<>();

    FusedLocationProviderApi() {
    }

    /** The most recent fix of the enabled providers, or null. */
    public Location getLastLocation(GoogleApiClient client) {
        client.check(LocationServices.API);
        LocationManager manager = manager(client);
        Location best = null;
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (best == null || location.getTime() > best.getTime())) best = location;
        }
        return best;
    }

    /** Sends fixes to the listener on the main thread until removed or the client disconnects. */
    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
        client.check(LocationServices.API);
        removeLocationUpdates(client, listener);
        LocationManager manager = manager(client);
        List<String> enabled = manager.getProviders(true);
        String provider = request.priority == LocationRequest.PRIORITY_HIGH_ACCURACY && enabled.contains(LocationManager.GPS_PROVIDER)
                ? LocationManager.GPS_PROVIDER
                : enabled.contains(LocationManager.NETWORK_PROVIDER) ? LocationManager.NETWORK_PROVIDER
                : enabled.isEmpty() ? LocationManager.GPS_PROVIDER : enabled.get(0);
        Registration registration = new Registration(manager, request, listener);
        registrations.put(listener, registration);
        client.onDisconnect(registration, true);
        manager.requestLocationUpdates(provider, request.interval, 0, registration, Looper.getMainLooper());
    }

    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        client.check(LocationServices.API);
        Registration registration = registrations.get(listener);
        if (registration == null) return;
        client.onDisconnect(registration, false);
        registration.run();
    }

    private static LocationManager manager(GoogleApiClient client) {
        return (LocationManager) client.context.getSystemService(Context.LOCATION_SERVICE);
    }

    /** One listener's updates; running it ends them. */
    private final class Registration implements android.location.LocationListener, Runnable {
        private final LocationManager manager;
        private final LocationRequest request;
        private final LocationListener listener;
        private long last;

        Registration(LocationManager manager, LocationRequest request, LocationListener listener) {
            this.manager = manager;
            this.request = request;
            this.listener = listener;
        }

        @Override
        public void onLocationChanged(Location location) {
            if (last != 0 && location.getTime() - last < request.fastestInterval) return;
            last = location.getTime();
            listener.onLocationChanged(location);
        }

        @Override
        public void run() {
            registrations.remove(listener, this);
            manager.removeUpdates(this);
        }

        // Android before 11 requires these three.
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    }
}
