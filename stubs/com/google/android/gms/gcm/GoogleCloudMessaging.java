// Stand-in for Play services' GoogleCloudMessaging (com.google.android.gms.gcm; not served). Google's messaging
// service is not rebuilt; messages reach the app through the FirebaseMessagingService stand-in.
package com.google.android.gms.gcm;

import android.content.Context;

public class GoogleCloudMessaging {

    private static GoogleCloudMessaging instance;

    final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context;
    }

    /** The one instance of the app. */
    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null) instance = new GoogleCloudMessaging(context.getApplicationContext());
        return instance;
    }
}
