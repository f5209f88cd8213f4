// Stand-in for Play services' ConnectionResult (com.google.android.gms.common; Play services are not on the class path).
package com.google.android.gms.common;

/** The outcome of a connection to a service. */
public final class ConnectionResult {

    public static final int SUCCESS = 0;
}
