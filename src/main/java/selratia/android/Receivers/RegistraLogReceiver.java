package selratia.android.Receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.util.Log;

import java.util.Date;

import selratia.android.App;
import selratia.android.BLL.ProvedoresBLL;
import selratia.android.Entity.Provedores;

/**
 * Receives "alarm.SALVALOG", which GeoSmartLocation repeats every minute while tracking: logs
 * whether the GPS provider is on ("A") or off ("I") and sends the pending provider log to the
 * server. gravarLogProvedor is also used for the tracking start/stop and device boot/shutdown
 * entries.
 */
public class RegistraLogReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        final String status = locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ? "A" : "I";
        final PendingResult resultado = goAsync();
        // The database write and the SOAP call must not run on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    gravarLogProvedor(status, "GPS");
                    ProvedoresBLL oProvedoresBLL = new ProvedoresBLL();
                    oProvedoresBLL.EnviarDados();
                    oProvedoresBLL.Dispose();
                } catch (Exception ex) {
                    Log.e("RegistraLogReceiver", ex.getMessage() != null ? ex.getMessage() : "onReceive");
                } finally {
                    resultado.finish();
                }
            }
        }).start();
    }

    /**
     * Stores one entry (user, now, provedor, status) in mxsprovedor for the next send. Failures,
     * such as no database yet, are only logged.
     */
    public static void gravarLogProvedor(String status, String provedor) {
        try {
            Provedores oProvedor = new Provedores();
            oProvedor.setCodUsuario(App.getUsuario().getId());
            oProvedor.setData(new Date());
            oProvedor.setProvedor(provedor);
            oProvedor.setStatus(status);

            ProvedoresBLL oProvedoresBLL = new ProvedoresBLL();
            oProvedoresBLL.SalvarProvedor(oProvedor);
            oProvedoresBLL.Dispose();
        } catch (Exception ex) {
            Log.e("RegistraLogReceiver", ex.getMessage() != null ? ex.getMessage() : "gravarLogProvedor");
        }
    }
}
