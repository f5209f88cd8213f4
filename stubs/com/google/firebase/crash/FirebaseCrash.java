// Stand-in for Firebase Crash Reporting (com.google.firebase.crash; not served). The report service is not rebuilt:
// reports go to the device log.
package com.google.firebase.crash;

import android.util.Log;

public final class FirebaseCrash {

    private FirebaseCrash() {
    }

    public static void report(Throwable throwable) {
        Log.e("FirebaseCrash", "non-fatal error", throwable);
    }

    public static void logcat(int priority, String tag, String message) {
        Log.println(priority, tag, String.valueOf(message));
    }
}
