// Stand-in for Play services' GoogleApiClient (com.google.android.gms.common.api; Play services are not on the class
// path). The stand-in services need no remote connection: connect succeeds at once and tells the callbacks on the
// main thread.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public final Context context;
    private final List<Api> apis;
    private final List<ConnectionCallbacks> callbacks;
    private final List<Runnable> onDisconnect = new ArrayList<>();
    private volatile boolean connected;

    private GoogleApiClient(Builder builder) {
        context = builder.context;
        apis = builder.apis;
        callbacks = builder.callbacks;
    }

    public void connect() {
        if (connected) return;
        connected = true;
        new Handler(Looper.getMainLooper()).post(() -> {
            for (ConnectionCallbacks callback : callbacks) if (connected) callback.onConnected(null);
        });
    }

    /** Disconnects, which also ends what the services started for this client (e.g. location updates). */
    public void disconnect() {
        connected = false;
        List<Runnable> ends;
        synchronized (onDisconnect) {
            ends = new ArrayList<>(onDisconnect);
            onDisconnect.clear();
        }
        for (Runnable end : ends) end.run();
    }

    public boolean isConnected() {
        return connected;
    }

    /** For the services: checks that the client was built for the api and is connected. */
    public void check(Api api) {
        if (!apis.contains(api)) throw new IllegalArgumentException("GoogleApiClient is not built for " + api.name);
        if (!connected) throw new IllegalStateException("GoogleApiClient is not connected yet.");
    }

    /** For the services: something to end on disconnect (added), or no longer (removed). */
    public void onDisconnect(Runnable end, boolean add) {
        synchronized (onDisconnect) {
            if (add) onDisconnect.add(end);
            else onDisconnect.remove(end);
        }
    }

    public static final class Builder {
        private final Context context;
        private final List<Api> apis = new ArrayList<>();
        private final List<ConnectionCallbacks> callbacks = new ArrayList<>();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addApi(Api api) {
            apis.add(api);
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callback) {
            callbacks.add(callback);
            return this;
        }

        /** Connections cannot fail here, so the listener is never called. */
        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }
}
