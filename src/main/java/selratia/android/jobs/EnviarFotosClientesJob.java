/*
 * Uploads client photos from the device to S3 as a periodic WorkManager task and reports progress
 * through one notification. doWork first uses the connection type and the "enviarFotosRedeMovel"
 * preference to decide whether to retry later. It then pairs each folder from UtilsFoto.getFotos
 * with each document type from TipoDocumentosCadastroClienteBll and starts one S3 transfer for
 * each JPEG that exists and passes the client check. Each transfer is stored in transferObservers
 * and transferFileCaminho under its transfer id, and setAllTransferListener reads and shrinks
 * those maps while counting completions in progressAtual against progressTotal.
 */
package selratia.android.jobs;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.ListenableWorker;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import qualalor.com.br.lib.arquitetura.MaxGPSLib;

import norvavan.android.Data.Utilities.Validacoes;

import selratia.android.App;
import selratia.android.BLL.Clientes;
import selratia.android.BLL.TipoDocumentosCadastroClienteBll;
import selratia.android.Entity.TipoDocumentosCadastroCliente;
import selratia.android.R;
import selratia.android.utilities.UtilsFoto;

import util.Connectivity;
import util.UtilAmazon;

public class EnviarFotosClientesJob extends Worker {
    /**
     * Transfers still pending, keyed by the id the transfer utility assigns; an entry is removed
     * when its transfer reaches COMPLETED, so the map shrinks as uploads finish.
     */
    public LinkedHashMap<Integer, TransferObserver> transferObservers = new LinkedHashMap<>();
    /**
     * Local path of each photo under the same transfer id, filled alongside transferObservers;
     * onError drops the failing id from here.
     */
    public LinkedHashMap<Integer, String> transferFileCaminho = new LinkedHashMap<>();
    /**
     * progressAtual counts completed transfers and progressTotal is the number started in this
     * run, so the notification shows for example 2 of 5.
     */
    public int progressAtual = 0;
    public int progressTotal = 0;

    public SharedPreferences settings;

    public EnviarFotosClientesJob(
            @NonNull Context context,
            @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public ListenableWorker.Result doWork() {

        // The "enviarFotosRedeMovel" flag in the "PESalesPrefs" file allows uploads over mobile
        // data.
        settings = MaxGPSLib.getContext().getSharedPreferences("PESalesPrefs", Context.MODE_PRIVATE);
        Log.i(TAG, "enviarFotosRedeMovel: " +  settings.getBoolean("enviarFotosRedeMovel", false));
        Log.i(TAG, "Network Type mobile: " + Connectivity.isConnectedMobile(MaxGPSLib.getContext()));
        Log.i(TAG, "Network Type wifi: " + Connectivity.isConnectedWifi(MaxGPSLib.getContext()));
        Log.i(TAG, "Network is fast: " + Connectivity.isConnectedFast(MaxGPSLib.getContext()));
        // On a mobile connection the run is retried unless mobile uploads are enabled and the link
        // is fast; other connection types skip both checks. Example: mobile, flag set, slow link
        // returns retry.
        if(Connectivity.isConnectedMobile(MaxGPSLib.getContext()))
        {
            if(!settings.getBoolean("enviarFotosRedeMovel", false)) {
                Log.i(TAG, "--RESCHEDULE--");
                return Result.retry();
            }
            else if(!Connectivity.isConnectedFast(MaxGPSLib.getContext())){
                Log.i(TAG, "--RESCHEDULE--");
                return Result.retry();
            }
        }

        // The document types decide which file names are looked for in every client folder.
        TipoDocumentosCadastroClienteBll tipoDoc = new TipoDocumentosCadastroClienteBll();
        List<TipoDocumentosCadastroCliente> tipoDocs = tipoDoc.carregaTipoDocumentosCadastroClienteBll();

        // The folder name acts as the client identifier: it goes to the S3 key builder and to
        // formatCpfCnpj, and it is logged as the CNPJ.
        for (File photoCnpjFolder: UtilsFoto.getFotos(MaxGPSLib.getContext(), 0)) {
            for(TipoDocumentosCadastroCliente item : tipoDocs){
                String fileTipoDoc = photoCnpjFolder.getAbsolutePath() + File.separator;

                // FOTO_FACHADA sits directly in the client folder, and every other type sits in a
                // subfolder named after the upper-cased field name. For field "abc" the file is
                // <folder>/ABC/ABC.jpg, while FOTO_FACHADA gives <folder>/FOTO_FACHADA.jpg.
                if(!item.getFieldname().equalsIgnoreCase("FOTO_FACHADA"))
                    fileTipoDoc  +=  item.getFieldname().toUpperCase() + File.separator;

                File fotoCliente = new File(fileTipoDoc, item.getFieldname().toUpperCase() + ".jpg");
                // A missing file, or a directory with that name, skips only this type.
                if (!fotoCliente.exists() || !fotoCliente.isFile()) continue;

                // The remote key prefix is built from the client folder name.
                String paramName = UtilAmazon.createUrlAmazonFotoCliente(photoCnpjFolder.getName());

                // Verifica se o codigo para enviar as fotos foi configurado para esse cliente
                if(TextUtils.isEmpty(paramName)){
                    showNotification(MaxGPSLib.getContext(), 0, 0, false, true, "Erro ao enviar a foto do cliente, Sua empresa não tem o código configurado, entre em contato com o suporte");
                    // Returning here stops the scan of all remaining folders and types for this
                    // run and lets WorkManager retry with backoff.
                    return Result.retry();
                }

                // The remote key mirrors the local layout, so the same type subfolder is appended
                // before the file name.
                if(!item.getFieldname().equalsIgnoreCase("FOTO_FACHADA"))
                    paramName  +=  item.getFieldname().toUpperCase() + File.separator;

                // trata pra enviar a imagem para o servidor somente depois de enviar o cadastro do cliente.
                Clientes cClientes = new Clientes();
                int clienteExisteFilaEnvio = cClientes.isClienteEnviado(Validacoes.formatCpfCnpj(photoCnpjFolder.getName(), true));
                // Only results -1 and 2 allow the upload. Any other value skips this photo with a
                // prompt to sync, and the file stays on disk for a later run.
                if (clienteExisteFilaEnvio != -1 && clienteExisteFilaEnvio != 2) {
                    Log.w(TAG, "existe cadastros não enviado !! CNPJ: " + photoCnpjFolder.getName());
                    showNotification(MaxGPSLib.getContext(), 0, 0, false, true, "Para enviar fotos de novos clientes é preciso sincronizar o aparelho.");
                    continue;
                }

                Log.i(TAG, "Enviando foto: " + photoCnpjFolder.getName());

                // The final key is prefix, then the optional type subfolder, then the file name,
                // e.g. prefix + "ABC/" + "ABC.jpg".
                paramName = paramName.concat(fotoCliente.getName());

                TransferObserver transferObserver = UtilAmazon.enviarFotoS3TransferObserver(MaxGPSLib.getContext(), fotoCliente.getAbsolutePath(), paramName);
                // The observer id keys both maps, so a state callback can find its observer and,
                // through it, the local file.
                transferObservers.put(transferObserver.getId(), transferObserver);
                transferFileCaminho.put(transferObserver.getId(), fotoCliente.getAbsolutePath());
            }
        }

        // progressTotal is fixed before the listeners are attached, so completion callbacks
        // compare against the full count for this run.
        progressTotal = transferObservers.size();
        setAllTransferListener();

        // If nothing was queued, no notification is posted; otherwise an initial 0-of-total bar is
        // shown.
        if (transferObservers.size() > 0){
            EnviarFotosClientesJob.showNotification(MaxGPSLib.getContext(), 0, progressTotal, false, false, null);
        }

        Log.i(TAG, "--SUCCESS--");
        // Success is returned without waiting for the uploads, and their outcome is handled only
        // in the listeners.
        return Result.success();
    }

    private final static String TAG = "EnviarFotosClientesJob";
    /**
     * Posts or replaces the single photo-upload notification under fixed id 33. On API 26+ it
     * first creates the channel, and creating a channel that already exists does not add a second
     * one. isFinal without isFailed removes the bar and shows the done text. isFailed removes the
     * bar and shows msgFailed as expanded text. Otherwise the bar shows progress out of
     * progressMax.
     */
    public static void showNotification(Context context, int progress, int progressMax, boolean isFinal, boolean isFailed, String msgFailed) {
        Log.i(TAG, "--showNotification--");

        NotificationManager notificationManager;
        NotificationCompat.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            notificationManager = context.getSystemService(NotificationManager.class);
            NotificationChannel channel = new NotificationChannel(App.getAppContext().getPackageName() + "_fotosclient", "FotosClientJob", NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(channel);

            builder =  new NotificationCompat.Builder(context, App.getAppContext().getPackageName() + "_fotosclient");
            builder.setDefaults(Notification.DEFAULT_ALL);
        } else {
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            builder = new NotificationCompat.Builder(context);
        }
        builder.setContentTitle("Fotos dos clientes");
        builder.setContentText("Enviando as fotos para o servidor");
        builder.setSmallIcon(R.drawable.ic_stat_name);

        builder.setShowWhen(true);

        builder.setVisibility(Notification.VISIBILITY_PUBLIC);
        builder.setDefaults(Notification.DEFAULT_ALL);
        builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

        builder.setPriority(Notification.PRIORITY_HIGH);
        // Updates posted under the same id do not sound or vibrate again after the first one.
        builder.setOnlyAlertOnce(true);
        builder.setCategory(Notification.CATEGORY_MESSAGE);

        builder.setColor(ContextCompat.getColor(context, R.color.green));

        // Example: isFinal=true with isFailed=true takes the else branch, and then the failure
        // block clears the bar anyway.
        if (isFinal && !isFailed)
        {
            builder.setProgress(0, 0, false);
            builder.setContentText("As fotos foram enviadas para o servidor");
        } else
            builder.setProgress(progressMax, progress, false);

        if (isFailed){
            builder.setProgress(0, 0, false);
            builder.setStyle(new NotificationCompat.BigTextStyle().bigText(msgFailed));
        }

        notificationManager.notify(33, builder.build());
    }

    /**
     * Registers the worker under a unique name with a 15-minute period and a 5-minute flex, and it
     * runs only when a network is connected. REPLACE swaps any request already under that name, so
     * each call restarts the schedule.
     */
    public static void scheduleWork(Context context) {
        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();

        PeriodicWorkRequest enviarFotoRequest = new PeriodicWorkRequest.Builder(EnviarFotosClientesJob.class, 15, TimeUnit.MINUTES, 5, TimeUnit.MINUTES)
                .setConstraints(constraints)
                .build();
        WorkManager.getInstance(context).enqueueUniquePeriodicWork("EnviarFotosClientesJob", ExistingPeriodicWorkPolicy.REPLACE, enviarFotoRequest);
    }

    public final void setAllTransferListener(){
        // Iterating over a copy of the values keeps removals from transferObservers inside
        // callbacks from disturbing this loop.
        for (TransferObserver observer: new ArrayList<>(transferObservers.values())) {
            observer.setTransferListener(new TransferListener() {
                @Override
                public void onStateChanged(int id, TransferState oTransferState) {
                    TransferObserver trans = null;

                    // On COMPLETED the observer is removed, the counter advances and the
                    // notification updates. The final flag is set when progressAtual equals
                    // progressTotal, so the 3rd completion of 3 shows the done text.
                    if (oTransferState.name().equals("COMPLETED")){
                        trans = transferObservers.remove(id);

                        progressAtual++;

                        EnviarFotosClientesJob.showNotification(MaxGPSLib.getContext(), progressAtual, progressTotal, progressAtual == progressTotal, false, null);
                    }

                    // The local photo is deleted only after its upload completes, so a photo whose
                    // upload fails stays on disk for the next run to find again.
                    if (trans != null) {
                        File deleteMe = new File(trans.getAbsoluteFilePath());
                        deleteMe.delete();
                    }
                }

                @Override
                public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                    new StringBuilder()
                            .append("onProgressChanged: id: ")
                            .append(id)
                            .append("- bytesCurrent: ")
                            .append(bytesCurrent);
                }

                @Override
                public void onError(int id, Exception ex) {
                    Log.e(TAG, "onError: id: " + id + "- ex.getMessage()", ex);

                    transferFileCaminho.remove(id);

                    // Final plus failed clears the bar and shows the retry message, and the
                    // progress counters stay as they are.
                    EnviarFotosClientesJob.showNotification(MaxGPSLib.getContext(), progressAtual, progressTotal, true, true, "Erro ao enviar uma das fotos, tentaremos mais tarde");
                }
            });
        }
    }
}
