// Stand-in for Play services' App Indexing API (com.google.android.gms.appindexing; not served). Google's index is a
// remote service, not rebuilt: the actions the app reports are logged.
package com.google.android.gms.appindexing;

import android.util.Log;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

public final class AppIndex {

    public static final Api API = new Api("AppIndex.API");

    public static final AppIndex AppIndexApi = new AppIndex();

    private AppIndex() {
    }

    /** The user started the action (e.g. opened the page). */
    public void start(GoogleApiClient client, Action action) {
        Log.d("AppIndex", "start " + action);
    }

    /** The user ended the action. */
    public void end(GoogleApiClient client, Action action) {
        Log.d("AppIndex", "end " + action);
    }
}
