// Stand-in for Play services' Api (com.google.android.gms.common.api; Play services are not on the class path).
package com.google.android.gms.common.api;

/** A service a GoogleApiClient can be built for. */
public final class Api {

    public final String name;

    public Api(String name) {
        this.name = name;
    }
}
