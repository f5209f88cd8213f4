// Stand-in for Play services' GooglePlayServicesRepairableException (com.google.android.gms.common; Play services are not on the class path).
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
}
