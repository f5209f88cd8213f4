// Stand-in for Play services' location LocationListener (com.google.android.gms.location; Play services are not on the class path).
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
