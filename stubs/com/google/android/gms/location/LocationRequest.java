// Stand-in for Play services' LocationRequest (com.google.android.gms.location; Play services are not on the class path).
package com.google.android.gms.location;

/** How often, and how precisely, location updates are wanted. */
public class LocationRequest {

    public static final int PRIORITY_HIGH_ACCURACY = 100;

    long interval;
    long fastestInterval;
    int priority;

    public void setInterval(long millis) {
        interval = millis;
    }

    /** Updates closer together than this are dropped. */
    public void setFastestInterval(long millis) {
        fastestInterval = millis;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }
}
