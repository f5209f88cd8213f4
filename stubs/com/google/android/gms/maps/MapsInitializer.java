// Stand-in for Google Maps' MapsInitializer (com.google.android.gms.maps; Play services are not on the class path).
package com.google.android.gms.maps;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;

public final class MapsInitializer {

    private MapsInitializer() {
    }

    /** The stand-in maps load nothing from Play services, so they are always ready. */
    public static int initialize(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
