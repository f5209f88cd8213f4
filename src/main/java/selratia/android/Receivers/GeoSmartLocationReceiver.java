/*
 * Forwards each broadcast it receives to the GeoSmartLocation service by starting that service
 * with a new intent carrying the same action.
 */
package selratia.android.Receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import selratia.android.Services.GeoSmartLocation;

public class GeoSmartLocationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent serviceIntent = new Intent(context, GeoSmartLocation.class);
        // Only the action string is carried over; extras and data from the incoming intent are not
        // copied.
        serviceIntent.setAction(intent.getAction());
        context.startService(serviceIntent);
    }
}
