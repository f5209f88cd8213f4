/*
 * Handles taps on the action buttons of the nearby-client notification. Each intent runs on the
 * IntentService worker thread: first all of this app's notifications are cancelled. Then, for the
 * actions "CHECKINS" and "CHECKOUTS", a check-in or check-out geolocation record is saved for the
 * client code in the extra "CODCLI". The record uses App's current location when there is one, and
 * otherwise the client's stored geolocation. In both cases it is stamped with the type, the time
 * and the current user's ids.
 */
package selratia.android.Services;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Intent;

import java.util.Date;

import selratia.android.App;
import selratia.android.BLL.Clientes;
import selratia.android.BLL.GeoLocations;
import selratia.android.Entity.Cliente;
import selratia.android.Entity.GeoLocation;

public class ServicoFazerCheckinClientesProximos extends IntentService {

    public ServicoFazerCheckinClientesProximos() {
        // The string passed here names the IntentService worker thread.
        super("FAZER_CHECIN");
    }

    @Override
    public void onHandleIntent(Intent intent) {

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Runs for every action, so the notification goes away whichever button was tapped.
        notificationManager.cancelAll();

        String acao = intent.getAction();

        // Stays 0 when there are no extras or no "CODCLI" key. The check methods then do nothing,
        // because they require a code greater than 0.
        int codCliente = 0;

        if(intent.getExtras()!=null) {
            codCliente = intent.getExtras().getInt("CODCLI");
        }

        // As ações "CHECKINN" e "CHECKOUTN" (DEPOIS) apenas fecham a notificação
        switch (acao) {
            case "CHECKINS":
                fazerCheckIn(codCliente);
                break;
            case "CHECKOUTS":
                fazerCheckOut(codCliente);
                break;
        }

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    public final void fazerCheckIn(int codCliente){

        if(codCliente > 0)
            EfetuarCheckinCheckout(codCliente, "Checkin");

    }

    public final void fazerCheckOut(int codCliente){
        if(codCliente > 0)
            EfetuarCheckinCheckout(codCliente, "Checkout");
    }

    /**
     * Shared by both actions. tipoCheck ("Checkin" or "Checkout") is stored as the record's type.
     */
    public final void EfetuarCheckinCheckout(int codCliente, String tipoCheck){

        try {

            Clientes clientes = new Clientes();
            Cliente clienteSelecionado;

            clienteSelecionado = clientes.CarregarCliente(codCliente, false, false, false);

            GeoLocation geoLocation = App.getGeoLocalizacaoAtual();
            GeoLocations geoLocations = new GeoLocations();

            // With no current fix, the client's registered coordinates are used so the record
            // still has a position. If the client has none either, nothing is saved.
            if (geoLocation == null) {

                if(clienteSelecionado.getGeolocalizacao()!=null) {

                    clienteSelecionado.getGeolocalizacao().setTipo(tipoCheck);
                    clienteSelecionado.getGeolocalizacao().setData(new Date());
                    clienteSelecionado.getGeolocalizacao().setCodUsuario(App.getUsuario().getId());
                    clienteSelecionado.getGeolocalizacao().setCodusur(App.getUsuario().getRcaId());
                    clienteSelecionado.getGeolocalizacao().setCodcli(codCliente);
                    clienteSelecionado.getGeolocalizacao().setProvider("");

                    geoLocations.SalvarGeoLocalizacao(clienteSelecionado.getGeolocalizacao());
                }
            } else {

                geoLocation.setCodcli(codCliente);
                geoLocation.setTipo(tipoCheck);
                geoLocation.setData(new Date());
                geoLocation.setCodUsuario(App.getUsuario().getId());
                geoLocation.setCodusur(App.getUsuario().getRcaId());
                geoLocation.setProvider("");

                geoLocations.SalvarGeoLocalizacao(geoLocation);
            }

        } catch (Exception ex){
            ex.printStackTrace();
        }
    }

}
