/*
 * Decides whether to suggest a check-in or a check-out near a client and posts that suggestion as
 * a notification. On each intent it reads the configured radius and the device location. If a
 * check-in without a checkout exists, it suggests checkout once the device is at least half the
 * radius away from that client. Otherwise it suggests check-in for the first client returned by
 * the nearby-client search. The two notification buttons are PendingIntents to
 * ServicoFazerCheckinClientesProximos. The local AsyncTask subclass is never executed as a task:
 * its three steps are called directly, in order, on the IntentService worker thread.
 */
package selratia.android.Services;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.location.Location;
import android.media.RingtoneManager;
import android.os.AsyncTask;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import java.util.List;

import selratia.android.App;
import selratia.android.BLL.Clientes;
import selratia.android.BLL.Configuracoes;
import selratia.android.BLL.GeoLocations;
import selratia.android.Entity.Cliente;
import selratia.android.Entity.GeoLocation;
import selratia.android.R;
import selratia.android.utilities.UtilFuncoes;

public class ServicoVerificarClientesProximos extends IntentService {


    public ServicoVerificarClientesProximos() {
        super("CLIENTES PROXIMOS");
    }


    /**
     * Replaced on every run by the configured value before any check. obterDadosParaNotificacao
     * divides by it.
     */
    public double raioEmMetros = 800;

    @Override
    public void onHandleIntent(final Intent intent) {

        class Execucao extends AsyncTask<Void, Void, DadosParaNotificacao> {

            public MeuGoogleLocation meuGoogleLocation;

            @Override
            public void onPreExecute() {
                // The location helper must exist before doInBackground uses it, which is why
                // onPreExecute is called first.
                meuGoogleLocation = new MeuGoogleLocation(ServicoVerificarClientesProximos.this);
            }

            @Override
            public DadosParaNotificacao doInBackground(Void... voids) {

                try {

                    // Read per user id. The result replaces raioEmMetros before any distance is
                    // compared.
                    raioEmMetros = Configuracoes.obterParametro("LIMITE_RAIO_CHECK_IN_OUT", String.valueOf(App.getUsuario().getId()), 800.0, true);

                    meuGoogleLocation.conectar();

                    // A null location leads to no notification at all.
                    Location localizacao = meuGoogleLocation.getMinhaLocalizacao();

                    if (localizacao != null) {
                        // An open check-in takes priority, so no check-in is suggested while a
                        // checkout is pending.
                        Cliente clienteSemcheckout = existeClienteSemCheckout();

                        if (clienteSemcheckout != null) {
                            return obterDadosParaNotificacao(clienteSemcheckout, true, localizacao);
                        } else {
                            Clientes clientes = new Clientes();
                            // Only the first element of the returned list is used.
                            List<Cliente> clienteList = clientes.ListarClientesProximos(
                                    localizacao.getLatitude(), localizacao.getLongitude(), raioEmMetros, 1, true);

                            if (clienteList != null && clienteList.size() > 0)
                                return obterDadosParaNotificacao(clienteList.get(0), false, localizacao);
                        }
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Returns null when there is no location, no candidate client, a checkout that is
                // still too close, or any exception.
                return null;
            }

            @Override
            public void onPostExecute(DadosParaNotificacao dadosParaNotificacao) {
                super.onPostExecute(dadosParaNotificacao);

                if (dadosParaNotificacao != null) {
                    gerarNotificacao(dadosParaNotificacao.getCliente(), dadosParaNotificacao.isFazerCheckin(), dadosParaNotificacao.getDistanciadoCliente());
                }

                // Location updates are stopped after every run, whether or not a notification was
                // posted.
                meuGoogleLocation.stopLocalizacao();
            }
        }

        Execucao execucao = new Execucao();
        execucao.onPreExecute();
        // The three steps run synchronously on the worker thread, so the intent is finished only
        // after the notification step has run.
        execucao.onPostExecute(execucao.doInBackground());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Returns the client of the first open check-in. It returns null when there is none or when
     * loading that client throws.
     */
    public final Cliente existeClienteSemCheckout() {
        GeoLocations geoLocations = new GeoLocations();
        List<GeoLocation> list = geoLocations.CarregarCheckinSemCheckout();

        if (list != null && list.size() > 0) {

            Clientes clientes = new Clientes();
            try {
                return clientes.CarregarCliente(list.get(0).getCodcli(), false, false, false);
            } catch (Exception ex) {
            }
        }
        return null;
    }

    /**
     * The returned flag is the inverse of the argument: a client with an open check-in produces
     * fazerCheckin false. With an 800 m radius, a distance of 300 m gives 37.5%, which returns
     * null. A distance of 450 m gives 56.25%, which returns a checkout suggestion carrying 450 m.
     */
    public final DadosParaNotificacao obterDadosParaNotificacao(Cliente cliente, boolean fazerCheckout, Location location) {

        // Checkout só é sugerido a partir de metade do raio de distância do cliente
        if (fazerCheckout) {
            // Uses the client's stored coordinates. A client without a geolocation throws here,
            // and doInBackground catches it and returns null.
            double distancia = UtilFuncoes.calculaDistanciaEmMetros(location.getLatitude(), location.getLongitude(),
                    cliente.getGeolocalizacao().getLatitude(), cliente.getGeolocalizacao().getLongitude());
            // With a radius of 0, any positive distance divides to Infinity and passes the 50%
            // test.
            double percentualAplicado = (distancia * 100) / raioEmMetros;

            if (percentualAplicado >= 50) {
                return new DadosParaNotificacao(cliente, distancia, !fazerCheckout);
            }


        } else {
            // A check-in suggestion carries a distance of 0, because its text does not show one.
            return new DadosParaNotificacao(cliente, 0, !fazerCheckout);
        }

        return null;
    }

    public final void gerarNotificacao(Cliente clienteProximo, boolean fazerCheckin, double distanciaEmMetros) {

        try {
            // Despite its name, this intent carries CHECKINS or CHECKOUTS and backs the "FAZER
            // AGORA" button. importantIntent carries CHECKINN or CHECKOUTN, backs "DEPOIS", and
            // only dismisses the notification.
            Intent cancelIntent = new Intent(this, ServicoFazerCheckinClientesProximos.class);
            cancelIntent.putExtra("CODCLI", clienteProximo.getCodigo());
            if (fazerCheckin)
                cancelIntent.setAction("CHECKINS");
            else
                cancelIntent.setAction("CHECKOUTS");

            Intent importantIntent = new Intent(this, ServicoFazerCheckinClientesProximos.class);
            importantIntent.putExtra("CODCLI", clienteProximo.getCodigo());
            if (fazerCheckin)
                importantIntent.setAction("CHECKINN");
            else
                importantIntent.setAction("CHECKOUTN");

            String titulo = (fazerCheckin ? "Você está próximo ao cliente " + clienteProximo.getNome() : "Finalizou atendimento?");
            // String.format uses the default locale, so 56.25 may appear as "56,25".
            String descricao = (fazerCheckin) ? "Deseja fazer Checkin?" : String.format("Você está a %.2f metros do ponto de venda.", distanciaEmMetros);

            // Request codes 1 and 2 keep the two PendingIntents separate; FLAG_ONE_SHOT lets each
            // be sent only once, FLAG_UPDATE_CURRENT gives an unsent one this client's code.
            PendingIntent cancelPendingIntent =
                    PendingIntent.getService(this, 1, cancelIntent,
                            PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

            PendingIntent importacancelPendingIntent =
                    PendingIntent.getService(this, 2, importantIntent,
                            PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationCompat.Action okAction = new NotificationCompat.Action(R.mipmap.ic_check_ok, "FAZER AGORA", cancelPendingIntent);
            NotificationCompat.Action cancelAction = new NotificationCompat.Action(R.mipmap.ic_x_cancel, "DEPOIS", importacancelPendingIntent);

            // Android 8+ shows only a notification posted on a channel.
            String canal = getPackageName() + "_clientesproximos";
            // Channels only exist on Android 8+. Creating a channel with an id that already exists
            // does not make a second one, so running this on every notification is harmless.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                getSystemService(NotificationManager.class).createNotificationChannel(new NotificationChannel(canal, "Clientes próximos", NotificationManager.IMPORTANCE_HIGH));
            NotificationCompat.Builder builderNotification = new NotificationCompat.Builder(this, canal);
            builderNotification.setSmallIcon(R.drawable.ic_pedido_venda_branco);
            builderNotification.setContentTitle(titulo);

            NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();

            inboxStyle.addLine(descricao);
            // Only the checkout prompt gets this extra line under the distance.
            if (!fazerCheckin) inboxStyle.addLine("Deseja fazer Checkout?");
            inboxStyle.addLine("Código: " + clienteProximo.getCodigo());
            inboxStyle.addLine("Cliente: " + clienteProximo.getNome());

            builderNotification.setContentText("Arraste para mais informações...");
            builderNotification.setStyle(inboxStyle);
            builderNotification.setAutoCancel(true);
            builderNotification.addAction(okAction);
            builderNotification.addAction(cancelAction);

            // Alternating off and on periods of 300 ms each. On Android 8+ the channel's settings
            // govern sound and vibration instead of these calls.
            builderNotification.setVibrate(new long[]{300, 300, 300, 300, 300, 300, 300, 300});
            builderNotification.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

            // The fixed id 0 means each new suggestion replaces the previous one instead of
            // stacking.
            notificationManager.notify(0, builderNotification.build());
        } catch (Exception ex) {
        }
    }

    /**
     * An inner class that carries the chosen client, its distance (0 for check-in) and which
     * action to propose.
     */
    public class DadosParaNotificacao {
        public Cliente cliente;
        public double distanciadoCliente;
        public boolean fazerCheckin;

        public DadosParaNotificacao(Cliente cliente, double distanciadoCliente, boolean fazerCheckin) {
            this.cliente = cliente;
            this.distanciadoCliente = distanciadoCliente;
            this.fazerCheckin = fazerCheckin;
        }

        public Cliente getCliente() {
            return cliente;
        }

        public double getDistanciadoCliente() {
            return distanciadoCliente;
        }

        public boolean isFazerCheckin() {
            return fazerCheckin;
        }
    }
}
