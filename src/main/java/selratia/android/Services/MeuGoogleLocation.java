/*
 * Wraps a Google Play services client that asks the fused provider for high-accuracy updates once
 * conectar succeeds. The newest fix is kept in the static localizacao, which all instances share.
 * That field is cleared on suspension or failure, and getMinhaLocalizacao falls back to the last
 * known location when it is empty.
 */
package selratia.android.Services;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderApi;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

public class MeuGoogleLocation implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

    public Context context;
    public GoogleApiClient googleApiClient;
    public LocationRequest locationRequest;

    public static Location localizacao;

    public MeuGoogleLocation(Context context){
        this.context = context;
        this.googleApiClient = new GoogleApiClient.Builder(this.context)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();

        this.locationRequest = new LocationRequest();
        // Updates are requested about every 15 seconds, but fixes that other requests trigger are
        // accepted as often as every 1.5 seconds.
        this.locationRequest.setInterval(15000);
        this.locationRequest.setFastestInterval(1500);
        this.locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    public void conectar(){
        this.googleApiClient.connect();
    }

    @Override
    public void onConnected(Bundle bundle) {
        FusedLocationProviderApi api = LocationServices.FusedLocationApi;
        api.requestLocationUpdates(googleApiClient, locationRequest, this);
        // Read right after the request, so it can still be null before any fix exists.
        MeuGoogleLocation.localizacao = api.getLastLocation(googleApiClient);
    }

    @Override
    public void onConnectionSuspended(int causa) {
        MeuGoogleLocation.localizacao = null;
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        MeuGoogleLocation.localizacao = null;
    }

    public Location getMinhaLocalizacao(){
        if (MeuGoogleLocation.localizacao == null)
            MeuGoogleLocation.localizacao = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
        return MeuGoogleLocation.localizacao;
    }

    @Override
    public void onLocationChanged(Location location) {
        MeuGoogleLocation.localizacao = location;
    }

    public void stopLocalizacao(){
        // Updates are removed only while connected; the client itself stays connected.
        if (googleApiClient.isConnected())
            LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
    }
}
