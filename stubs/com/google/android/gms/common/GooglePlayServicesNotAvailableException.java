// Stand-in for Play services' GooglePlayServicesNotAvailableException (com.google.android.gms.common; Play services are not on the class path).
package com.google.android.gms.common;

public class GooglePlayServicesNotAvailableException extends Exception {
}
