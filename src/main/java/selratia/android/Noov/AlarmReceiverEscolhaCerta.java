/*
 * Runs a throttled, periodic download of per-client data for each client in a list, one client at
 * a time, and stores the results locally. Entry is through carregaMetasRaioX(Context), called by
 * onReceive. It compares the minutes since the last completed run, kept in SharedPreferences, with
 * a configured interval. If enough time has passed, it loads the client list and starts the chain.
 * Otherwise it sets the alarm for the remaining minutes. The list variant handles the client at
 * the static index posEC, and each response callback advances posEC and calls it again, so
 * requests run strictly in sequence. After the last client it schedules the next run and records
 * the completion time; a network failure schedules a retry in 20 minutes without recording
 * anything.
 */
package selratia.android.Noov;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import java.util.Calendar;
import java.util.List;

import selratia.android.BLL.Clientes;
import selratia.android.BLL.ClientesEscolhaCerta;
import selratia.android.BLL.Configuracoes;
import selratia.android.Entity.Cliente;
import selratia.android.Entity.OrigemConfiguracoes;
import selratia.android.activities.ActSincronizacao;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AlarmReceiverEscolhaCerta extends BroadcastReceiver {
    /**
     * Index of the client being processed, shared by the whole chain of asynchronous callbacks and
     * reset to 0 when a full run starts.
     */
    public static int posEC;

    @Override
    public void onReceive(Context context, Intent intent) {
        // The boolean result is not needed here, because every path either starts the chain or
        // sets the next alarm itself.
        carregaMetasRaioX(context);
    }

    public static boolean carregaMetasRaioX(final Context context)
    {
        // With no distributor CNPJ configured nothing runs and no alarm is set, so the cycle stops
        // until something calls this again.
        if(!NoovConsultar.getcnpjDist().equals(""))
        {
            // If no run was ever recorded the stored value is 0, so c1 is the epoch and the
            // elapsed minutes are far above any interval, forcing a sync.
            Calendar c1 = getPreference(context);
            Calendar c2 = Calendar.getInstance();
            long  minProximaSinc = Configuracoes.ObterConfiguracaoInteger(OrigemConfiguracoes.SelraTia, "MINUTOS_SINC_ESCOLHA_CERTA", 60*24); //24 horas
            // Elapsed whole minutes, truncated by integer division; a last run at 10:00 and now
            // 13:30 gives 210.
            long diff = (c2.getTimeInMillis() - c1.getTimeInMillis()) / 1000 / 60;
            // The comparison is strict, so with an interval of 1440 and exactly 1440 elapsed it
            // takes the else branch and sets an alarm 0 minutes ahead.
            if(diff>minProximaSinc) {
                posEC=0;
                Clientes clientes = new Clientes();
                Cliente.Search aux = new Cliente().new Search();
                List<Cliente> list = clientes.ListarClientes(aux, 2);
                // Only starts the asynchronous chain; it returns true before any request has
                // completed.
                carregaMetasRaioX(list,context);
                return true;
            }
            else {
                c2=Calendar.getInstance();
                // Waits only the remaining time: an interval of 1440 and 210 elapsed sets the
                // alarm 1230 minutes from now.
                c2.add(Calendar.MINUTE,(int)(minProximaSinc - diff));
                iniciaAlarm(context, c2);
            }
        }
        return false;
    }

    public static void carregaMetasRaioX(final List<Cliente> list, final Context context)
    {
        // A new instance is made for each step, but the access token is kept in static fields of
        // NoovConsultar, so it carries over between steps.
        final NoovConsultar noovConsultar = new NoovConsultar("YOUR_API_KEY",ActSincronizacao.APISECRET,ActSincronizacao.APPNAME,ActSincronizacao.EMAILDEV);

            // The recursion ends once posEC reaches the list size; an empty list goes straight to
            // completion.
            if (list.size() > posEC)
            {
                //consulta + salva banco
                String cnpj=list.get(posEC).getCnpj();
                // Keeps only digits, so "12.345.678/0001-90" becomes "12345678000190".
                cnpj = cnpj.replaceAll("\\D", ""); //retira todos os nao numericos
                // The digits are inserted without quotes, so the query holds a JSON number, e.g.
                // {"storeCode":12345678000190}.
                String cliente = "{\"storeCode\":" + cnpj + "}";
                noovConsultar.sendNotification("Buscando informações cliente: " + list.get(posEC).getNome(), false);
                // The callback runs after this method has returned, so each next step starts from
                // inside the callback rather than from a loop.
                noovConsultar.consultar(cliente, new Callback<Dados>() {
                    @Override
                    public void onResponse(Call<Dados> call, Response<Dados> response)
                    {
                        try {
                            // A non-successful HTTP status skips saving but still moves on to the
                            // next client.
                            if (response.isSuccessful()) {
                                noovConsultar.sendNotification("Atualizando informações cliente: " + list.get(posEC).getNome(), false);
                                for (ClienteEscolhaCerta clientes : response.body().data) {
                                    ClientesEscolhaCerta clientesEscolhaCerta = new ClientesEscolhaCerta();
                                    // Stored data is deleted once per group, keyed by the first
                                    // record, before all of the group's records are saved; an
                                    // empty array deletes and saves nothing.
                                    if (clientes.data.length > 0)
                                        clientesEscolhaCerta.deletarCliente(clientes.data[0]);
                                    for (DadosClienteEscolhaCerta dados : clientes.data) {
                                        clientesEscolhaCerta.salvarCliente(dados,clientes.creationDate);
                                    }
                                }
                            }
                        }
                        catch (Exception ex){}
                        posEC++;
                        carregaMetasRaioX(list,context);
                    }

                    @Override
                    public void onFailure(Call<Dados> call, Throwable t)
                    {
                        // A failure stops the chain at the current client without storing a
                        // completion time, so the alarm 20 minutes later re-enters the time check
                        // and restarts from the first client.
                        noovConsultar.sendNotification("Erro na atualização.", false);
                        Calendar c = Calendar.getInstance();
                        c.add(Calendar.MINUTE, 20);
                        iniciaAlarm(context,c);
                    }
                });
                return;
            }
            else
            {
                // Schedules the next full run one interval from now; the completion time stored
                // below is what the next time check measures against.
                iniciaAlarm(context);
                noovConsultar.sendNotification("Atualização completa.", false);
                setPreference(context,Calendar.getInstance());
            }
    }

    public static void setPreference(Context context, Calendar c)
    {
        SharedPreferences preference = context.getSharedPreferences("ESCOLHA_CERTA",Context.MODE_PRIVATE);
        preference.edit().putLong("ESCOLHA_CERTA_TAG", c.getTimeInMillis()).apply();
    }

    public static Calendar getPreference(Context context)
    {
        SharedPreferences preference = context.getSharedPreferences("ESCOLHA_CERTA",Context.MODE_PRIVATE);
        // A missing key yields 0, which getPreference turns into the epoch.
        Long timestamp = preference.getLong("ESCOLHA_CERTA_TAG",0);
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(timestamp);
        return c;
    }

    public static void iniciaAlarm(Context context , Calendar c)
    {
        Intent intent = new Intent(context, AlarmReceiverEscolhaCerta.class);
        // The same explicit intent and request code 0 always produce a matching PendingIntent, so
        // setting an alarm replaces any pending one instead of adding a second.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);

        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP fires at wall-clock time and wakes the device; set() is inexact on newer
        // Android versions, so the system may deliver it later.
        manager.set(AlarmManager.RTC_WAKEUP,c.getTimeInMillis(),pendingIntent);
    }

    public static void iniciaAlarm(Context context)
    {
        long  minProximaSinc = Configuracoes.ObterConfiguracaoInteger(OrigemConfiguracoes.SelraTia, "MINUTOS_SINC_ESCOLHA_CERTA", 60 * 24); //24 horas
        Calendar c = Calendar.getInstance();
        // Interval read from configuration, defaulting to 1440 minutes.
        c.add(Calendar.MINUTE, (int)minProximaSinc);

        iniciaAlarm(context,c);
        Intent intent = new Intent(context, AlarmReceiverEscolhaCerta.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);

        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        manager.set(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), pendingIntent);

    }
}
