// Stand-in for Play services' ProviderInstaller (com.google.android.gms.security; Play services are not on the class
// path). There is no Play services security provider to install here: the platform's own TLS provider stays in use.
package com.google.android.gms.security;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.security.Security;

public final class ProviderInstaller {

    private ProviderInstaller() {
    }

    public static void installIfNeeded(Context context) throws GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException {
        Log.i("ProviderInstaller", "keeping the platform security provider " + Security.getProviders()[0].getName());
    }
}
