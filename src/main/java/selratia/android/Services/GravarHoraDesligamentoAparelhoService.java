/*
 * On each intent, writes the current time as a Joda ISO string under "Data Desligamento" in the
 * private "PESalesPrefs" preferences and sends a timestamp to the provider log.
 */
package selratia.android.Services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import org.joda.time.DateTime;

import selratia.android.Receivers.RegistraLogReceiver;

public class GravarHoraDesligamentoAparelhoService extends IntentService {
    public GravarHoraDesligamentoAparelhoService() {
        super("GravarHoraDesligamentoAparelhoService");
    }

    @Override
    public void onHandleIntent(Intent intent) {
        SharedPreferences settings = getSharedPreferences("PESalesPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("Data Desligamento", DateTime.now().toString());
        // apply updates memory at once and writes to disk in the background.
        editor.apply();

        RegistraLogReceiver.gravarLogProvedor(DateTime.now().toString(), "Data desligamento aparelho");
    }
}
