// Stand-in for BugSense's BugSenseHandler (com.bugsense.trace; a crash-report service, not rebuilt): logs locally.
package com.bugsense.trace;

import android.util.Log;

public final class BugSenseHandler {

    private BugSenseHandler() {
    }

    public static void sendExceptionMessage(String tag, String message, Exception exception) {
        Log.e(tag, message, exception);
    }
}
