/*
 * Hosts a GeoLocationServiceProcessing worker for local clients that reach it through
 * GeoLocationServiceBinder. On destruction it stops the worker, writes a log entry and broadcasts
 * a stop signal.
 */
package selratia.android.Services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Message;

import selratia.android.Receivers.RegistraLogReceiver;

/**
 * Bound service owning a GeoLocationServiceProcessing thread, started in onCreate and ended in
 * onDestroy. refreshSettings wakes that thread with a message.
 */
public class GeoLocationService extends Service 
{
    public final IBinder conexao = new GeoLocationServiceBinder(this);
    public GeoLocationServiceProcessing oGeoPr;

    @Override
    public void onCreate() {
        oGeoPr = new GeoLocationServiceProcessing();
        oGeoPr.start();
    }

    public void refreshSettings() {
        Message m = oGeoPr.obtainMessage();
        // No fields of the message are set here, so its arrival alone is the signal to the worker.
        oGeoPr.sendMessage(m);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return conexao;
    }

    @Override
    public void onDestroy() {
        oGeoPr.quit();
        String dataHora = "I";
        String equipamento = "Rastreio GPS";
        RegistraLogReceiver.gravarLogProvedor(dataHora, equipamento);

        Intent it = new Intent("SINAL_PARADA_SERVICO_GPS");
        // Unlike the start broadcast in BootStartingService, this intent has no package set.
        sendBroadcast(it);
    }
}
