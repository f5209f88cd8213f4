package selratia.android.Services;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import selratia.android.App;
import selratia.android.Entity.User;
import selratia.android.jobs.EnviarDadosGeoJob;

/**
 * Worker thread of GeoLocationService. Every message it receives (GeoLocationService.refreshSettings)
 * reloads the GPS settings. EnviaDados sends the pending tracking records from any thread.
 */
public class GeoLocationServiceProcessing extends HandlerThread {

    private Handler handler;

    public GeoLocationServiceProcessing() {
        super("GeoLocationServiceProcessing");
    }

    @Override
    protected void onLooperPrepared() {
        GeoSmartLocation.loadGPSConfigurationData();
    }

    /**
     * getLooper waits until start() has prepared the thread, so this must follow start().
     */
    private synchronized Handler getHandler() {
        if (handler == null) {
            handler = new Handler(getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    GeoSmartLocation.loadGPSConfigurationData();
                }
            };
        }
        return handler;
    }

    public Message obtainMessage() {
        return getHandler().obtainMessage();
    }

    public boolean sendMessage(Message msg) {
        return getHandler().sendMessage(msg);
    }

    /**
     * The settings are loaded first: without the tracking window every record would be filtered
     * out of the send and still marked as sent.
     */
    public static void EnviaDados() {
        GeoSmartLocation.loadGPSConfigurationData();
        if (!App.bloqueiaDadosGPS() && App.getUsuario().getStatus() != User.StatusUsuario.Inativo) {
            EnviarDadosGeoJob.enviarDados(100);
        }
    }
}
