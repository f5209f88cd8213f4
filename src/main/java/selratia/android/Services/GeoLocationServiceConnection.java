/*
 * Tracks the bound GeoLocationService between the connect and disconnect callbacks and forwards
 * refreshSettings to it, doing nothing while no service is connected.
 */
package selratia.android.Services;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

public class GeoLocationServiceConnection implements ServiceConnection {
    public GeoLocationService service;

    public void onServiceConnected(ComponentName name, IBinder service) {
        this.service = (GeoLocationService) ( (GeoLocationServiceBinder) service).getServiceReference();
    }

    public void refreshSettings() {
        // The local copy makes the null check and the call use the same reference even if
        // onServiceDisconnected clears the field in between.
        GeoLocationService service = this.service;
        if (service != null) {
            service.refreshSettings();
        }
    }

    public void onServiceDisconnected(ComponentName name) {
        this.service = null;
    }
}
