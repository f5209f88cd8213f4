/*
 * Sends pending orders to the server through a SOAP web service as a job of the android-job
 * library and shows progress in one notification. onRunJob does nothing while a synchronization
 * runs. Otherwise it sets the shared App flag that marks this job as running, clears it before
 * each later return, and drains the queue from Synchronization_Client. For each order it loads the
 * Pedido, tries the configured server addresses until one returns a Critica, and saves that
 * result. Orders with no result or a failed save go into pedidosErro. Static helpers schedule a
 * periodic or an immediate request, or cancel by tag.
 */
package selratia.android.jobs;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.media.RingtoneManager;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobRequest;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.TimeUnit;

import norvavan.android.Data.Utilities.JSONSerializationManager;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import selratia.android.App;
import selratia.android.BLL.Configuracoes;
import selratia.android.BLL.Pedidos;
import selratia.android.BLL.Synchronization_Client;
import selratia.android.Entity.Critica;
import selratia.android.Entity.OrigemConfiguracoes;
import selratia.android.Entity.Pedido;
import selratia.android.Entity.configuracao.ServerAddress;
import selratia.android.Exceptions.BLLGeneralException;
import selratia.android.R;

import util.Connectivity;

public class EnviarPedidosJob extends Job {

    public int progressAtual = 0;
    public int progressTotal = 0;
    /**
     * Ids of the orders to send. onRunJob replaces this with the queue from Synchronization_Client
     * and consumes it with poll.
     */
    public Queue<Long> oFilaPedidos = new LinkedList<>();
    /**
     * Ids of orders that failed to load, send or save; any entry switches the final notification
     * to the error text.
     */
    public List<Long> pedidosErro = new ArrayList<>();
    /**
     * Result of the latest send attempt, reset before each order so one order's answer never
     * carries into the next.
     */
    public Critica criticaPedido = null;

    @Override
    public Result onRunJob(Params params) {
        // Rescheduling here leaves the running flag untouched, so synchronization keeps priority.
        if (App.getIsSincronizacaoRunning()) {
            return Result.RESCHEDULE;
        }

        App.setIsEnviarPedidosJobRunning(true);

        Log.i(TAG, "Network Type mobile: " + Connectivity.isConnectedMobile(getContext()));
        Log.i(TAG, "Network Type wifi: " + Connectivity.isConnectedWifi(getContext()));
        Log.i(TAG, "Network is fast: " + Connectivity.isConnectedFast(getContext()));
        // Wi-Fi or mobile data is required; any other state posts a failure notification and
        // reschedules.
        if(!Connectivity.isConnectedMobile(getContext()) && !Connectivity.isConnectedWifi(getContext())) {
            showNotification(getContext(), "Não há conexão disponível. Os pedidos serão enviados posteriormente.", 0, 0, false, true, "Não há conexão disponível. Os pedidos serão enviados posteriormente.");
            App.setIsEnviarPedidosJobRunning(false);
            return Result.RESCHEDULE;
        }

        final Synchronization_Client oSynchronization_Client = new Synchronization_Client();
        oFilaPedidos = oSynchronization_Client.carregarFilaPedidosAEnviar();
        // An empty queue ends the run early, with the flag cleared.
        if (oFilaPedidos.isEmpty()) {
            App.setIsEnviarPedidosJobRunning(false);
            return Result.RESCHEDULE;
        }

        final Pedidos oPedidosBLL = new Pedidos();
        progressTotal = oFilaPedidos.size();
        showNotification(getContext(), "Preparando o envio dos pedidos para o servidor", progressAtual, progressTotal, false, false, null);

        // The sync flag is checked before every order, so a synchronization that starts mid-run
        // stops further sends and leaves the remaining ids unsent this time.
        while (!oFilaPedidos.isEmpty() && !App.getIsSincronizacaoRunning()) {
            criticaPedido = null;
            Pedido pedido;
            Long idPedido = oFilaPedidos.poll();
            // The counter advances before the order is loaded, so the first of 4 orders shows 1/4
            // while it is being sent.
            progressAtual++;
            showNotification(getContext(), "Carregando dados do pedido " + idPedido, progressAtual, progressTotal, false, false, null);

            try {
                pedido = oPedidosBLL.carregarPedido(idPedido, false, 0L);

                // A null order is skipped and is not counted as an error.
                if (pedido == null) continue;

                // Addresses are tried in order, and the first one that returns a Critica ends the
                // loop, so later addresses are used only when earlier ones give no answer. Port
                // 8080 in the configuration becomes 8082 in the URL.
                for (ServerAddress serverAddress : Configuracoes.ObterConfiguracoesRegistro().getLicenca().getServerAddresses()) {
                    showNotification(getContext(), "Enviando pedido " + idPedido, progressAtual, progressTotal, false, false, null);

                    //A porta do WebServices é sempre a configurada + 2
                    String endereco = String.format("http://%s:%d/SalesOperationsApk", serverAddress.getAddress(), (serverAddress.getPort() + 2));
                    criticaPedido = this.EnviarPedidoWebService(endereco, pedido);

                    if (criticaPedido != null) {
                        try {
                            // If saving throws, the error is logged and the order counts as
                            // failed, but the loop still stops because the server has already
                            // answered.
                            oSynchronization_Client.salvarCriticaPedido(criticaPedido, null);
                        } catch (Exception ex) {
                            oSynchronization_Client.registrarLog(ex.getMessage() + " - " + ex.getCause());
                            pedidosErro.add(idPedido);
                        }
                        break;
                    }
                }

                // A null Critica after every address means no server returned a usable answer.
                if (criticaPedido != null) {
                    showNotification(getContext(), "Salvando crítica do pedido " + idPedido, progressAtual, progressTotal, false, false, null);
                } else {
                    pedidosErro.add(idPedido);
                }
            }
            catch (BLLGeneralException ex) {
                // A load failure marks only this order as failed, and the loop moves on to the
                // next id.
                Log.e(TAG, "Erro ao carregar pedido para envio.");
                pedidosErro.add(idPedido);
            }
        }

        App.setIsEnviarPedidosJobRunning(false);

        // Both branches return RESCHEDULE and differ only in the notification text.
        if (pedidosErro.isEmpty()) {
            showNotification(getContext(), "Pedidos enviados com sucesso", 0, 0, false, false, null);
            return Result.RESCHEDULE;
        } else {
            showNotification(getContext(), "Erro ao enviar pedidos", 0, 0, false, true, "Erro ao enviar pedidos");
            return Result.RESCHEDULE;
        }
    }

    private static final String TAG = "EnviarPedidosJob";

    /**
     * Serializes the order to JSON and sends it as the pPedido parameter of SalvarPedidoJSON in a
     * SOAP 1.1 envelope with the .NET flag set. It then parses the string response into a Critica.
     * Any exception, including a timeout after 120000 ms or a response that is not a string
     * primitive, gives null, which the caller treats as this address having failed.
     */
    public final Critica EnviarPedidoWebService(String aEndereco, Pedido oPedido) {
        try {
            // This system property turns off HTTP keep-alive for the whole process, not only for
            // this request.
            System.setProperty("http.keepAlive", "false");

            final String NAMESPACE = "http://tempuri.org/";
            String METHOD_NAME = "SalvarPedidoJSON";
            final String SOAP_ACTION = "http://tempuri.org/ISalesOperationsApk/SalvarPedidoJSON";

            SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
            request.addProperty("pPedido", JSONSerializationManager.SerializeObject(oPedido, null));

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);

            HttpTransportSE androidHttpTransport = new HttpTransportSE(aEndereco, 120000);
            androidHttpTransport.call(SOAP_ACTION, envelope);

            Object oResultado = envelope.getResponse();
            SoapPrimitive soapPrimitive = (SoapPrimitive) oResultado;

            return (Critica) JSONSerializationManager.DeserializeObjectFromJSON((String) soapPrimitive.getValue(), Critica.class);
        } catch (Exception e) {
            Log.w(TAG, "Problemas ao obter informacoes do WebService");
            return null;
        }
    }

    /**
     * Posts or replaces the order notification on its own channel under fixed id 34, with
     * msgNotification as the body text. Here isFinal swaps in the done text whether or not
     * isFailed is set, and isFailed then removes the bar and adds msgFailed as expanded text.
     */
    public static void showNotification(Context context, String msgNotification, int progress, int progressMax, boolean isFinal, boolean isFailed, String msgFailed) {
        Log.i(TAG, "--showNotification--");

        NotificationManager notificationManager;
        NotificationCompat.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            notificationManager = context.getSystemService(NotificationManager.class);
            NotificationChannel channel = new NotificationChannel(App.getAppContext().getPackageName() + "_enviarpedidos", "EnviarPedidosJob", NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(channel);

            builder =  new NotificationCompat.Builder(context, App.getAppContext().getPackageName() + "_enviarpedidos");
            builder.setDefaults(Notification.DEFAULT_ALL);
        } else {
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            builder = new NotificationCompat.Builder(context);
        }
        builder.setContentTitle("Comunicação de Pedidos");
        builder.setContentText(msgNotification);
        builder.setSmallIcon(R.drawable.icone);

        builder.setShowWhen(true);

        builder.setVisibility(Notification.VISIBILITY_PUBLIC);
        builder.setDefaults(Notification.DEFAULT_ALL);
        builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

        builder.setPriority(Notification.PRIORITY_HIGH);
        builder.setOnlyAlertOnce(true);
        builder.setCategory(Notification.CATEGORY_MESSAGE);

        builder.setColor(ContextCompat.getColor(context, R.color.green));

        if (isFinal)
        {
            builder.setProgress(0, 0, false);
            builder.setContentText("Os pedidos foram enviados para o servidor");
        } else
            builder.setProgress(progressMax, progress, false);

        if (isFailed){
            builder.setProgress(0, 0, false);
            builder.setStyle(new NotificationCompat.BigTextStyle().bigText(msgFailed));
        }

        notificationManager.notify(34, builder.build());
    }

    public static void iniciarJob(){
        // The periodic request is scheduled only when no request under this class's tag exists, so
        // repeated calls keep the current schedule.
        if(JobManager.instance().getAllJobRequestsForTag(EnviarPedidosJob.class.getSimpleName()).size() == 0)
            schedulePeriodicJob();
    }

    public static void schedulePeriodicJob() {
        //Nesse job não é possível definir um tempo menor que 15 minutos
        int intervalo = Configuracoes.ObterConfiguracaoInteger(OrigemConfiguracoes.SelraTia, "INTERVALO_ENVIO_PEDIDOS_APK", 60);
        // Example: a configured 5 becomes 15, and a missing setting gives 60.
        if (intervalo < 15)
            intervalo = 15;

        // setUpdateCurrent replaces any request under the same tag rather than adding a second
        // one.
        new JobRequest.Builder(EnviarPedidosJob.class.getSimpleName())
                .setPeriodic(TimeUnit.MINUTES.toMillis(intervalo))
                .setUpdateCurrent(true)
                .build()
                .schedule();
    }

    public static void scheduleJobNow() {
        // One-off request set to run after 10 ms under the same tag as the periodic one, so
        // setUpdateCurrent replaces any pending request of that tag, including the periodic one.
        new JobRequest.Builder(EnviarPedidosJob.class.getSimpleName())
                .setExact(10)
                .setUpdateCurrent(true)
                .build()
                .schedule();
    }

    public static void cancelJob(String TAG) {
        // Every request under the given tag is cancelled; this job's requests use the class simple
        // name as their tag.
        JobManager.instance().cancelAllForTag(TAG);
    }
}
