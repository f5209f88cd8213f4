package norvavan.android.GeoLocation;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;

/**
 * Distances between coordinates, in meters on the WGS84 ellipsoid.
 */
public class Utilities {

    public static Double getDistance(double latitude1, double longitude1, double latitude2, double longitude2) {
        float[] results = new float[1];
        Location.distanceBetween(latitude1, longitude1, latitude2, longitude2, results);
        return (double) results[0];
    }

    public static Double getDistance(LatLng position1, LatLng position2) {
        return getDistance(position1.latitude, position1.longitude, position2.latitude, position2.longitude);
    }

    /**
     * True when the point may be within tolerance meters of the center: the reading's accuracy
     * (its error radius, in meters) is taken off the distance.
     */
    public static boolean isCoordinatesInRange(double distance, double tolerance, double accuracy) {
        return distance - Math.abs(accuracy) <= tolerance;
    }

    /**
     * "350 m" below one kilometre, "1,25 km" from there on.
     */
    public static String ToDistanceString(double distance) {
        if (distance < 1000)
            return String.format("%.0f m", distance);
        return String.format("%.2f km", distance / 1000);
    }
}
