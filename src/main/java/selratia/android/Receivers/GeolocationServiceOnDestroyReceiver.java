/*
 * Answers any broadcast it receives by sending a new INICIAR_SERVICO_GPS broadcast, which
 * setPackage limits to receivers inside this app's own package.
 */
package selratia.android.Receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import selratia.android.enums.GeoSmartLocationEnum;

public class GeolocationServiceOnDestroyReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent broadcastIntent = new Intent(GeoSmartLocationEnum.INICIAR_SERVICO_GPS.getValor()).setPackage(context.getPackageName());
        context.sendBroadcast(broadcastIntent);
    }
}
