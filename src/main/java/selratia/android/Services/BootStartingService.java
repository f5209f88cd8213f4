/*
 * Does its work only when App.isBanco() is true, and never checks the intent's action. It starts
 * the nearby-client and max-promoter checks, shows a toast and asks the GPS service to start. It
 * then logs the current time under a reboot label and starts the catalog suggestion check last.
 */
package selratia.android.Services;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import androidx.legacy.content.WakefulBroadcastReceiver;

import org.joda.time.DateTime;

import selratia.android.App;
import selratia.android.Receivers.RegistraLogReceiver;
import selratia.android.enums.GeoSmartLocationEnum;
import selratia.android.utilities.UtilFuncoes;

public class BootStartingService extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        if(App.isBanco()) {
            UtilFuncoes.iniciarVerificacaoDeClientesProximos(context);
            UtilFuncoes.iniciarVerificacaoDeSugestoesDeVendaMaxPromotor(context);
            Toast.makeText(context, "Serviço de GPS iniciado", Toast.LENGTH_SHORT).show();
            // setPackage limits delivery of this GPS start action to receivers inside this app's
            // own package.
            Intent it = new Intent(GeoSmartLocationEnum.INICIAR_SERVICO_GPS.getValor()).setPackage(context.getPackageName());
            context.sendBroadcast(it);
            String dataHora = new DateTime().toString();
            String equipamento = "Data reinício aparelho";
            RegistraLogReceiver.gravarLogProvedor(dataHora, equipamento);
            UtilFuncoes.iniciarVerificacaoDeSugestoesDeVendaMaxCatalogo(context);
        }
    }
}
