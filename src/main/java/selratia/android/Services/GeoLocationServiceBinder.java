/*
 * Wraps a GeoLocationService so a local client can get it back from the IBinder passed to
 * onServiceConnected.
 */
package selratia.android.Services;

import android.app.Service;
import android.os.Binder;

public class GeoLocationServiceBinder extends Binder 
{
	public GeoLocationService service;
	public GeoLocationServiceBinder(GeoLocationService service) {
		this.service = service;
	}
	
	public Service getServiceReference() {
		return service;
	}
}
