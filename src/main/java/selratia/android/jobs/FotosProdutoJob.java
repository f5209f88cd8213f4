/*
 * Refreshes product photos as an android-job job, with an optional Wi-Fi-only setting. processe
 * checks the connection and builds an ongoing notification with a "Parar" action that broadcasts
 * to FotosProdutoReceiver. It posts that notification under NOTIFY_ID and hands the manager and
 * builder to FotosProdutoManager, which performs the update. The static helpers schedule a
 * six-hour periodic request once per tag, and cancel both the job requests and an AlarmManager
 * entry for ServiceEnviarFotos.
 */
package selratia.android.jobs;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobRequest;

import java.text.ParseException;
import java.util.concurrent.TimeUnit;

import norvavan.android.Util.Log;

import selratia.android.App;
import selratia.android.BLL.Configuracoes;
import selratia.android.Entity.OrigemConfiguracoes;
import selratia.android.R;
import selratia.android.Services.Managers.FotosProdutoManager;
import selratia.android.Services.ServiceEnviarFotos;

public class FotosProdutoJob extends Job {
    /**
     * Id of the photo-update notification; it is also put into the stop intent as the NOTIFY_ID
     * extra.
     */
    public static final Integer NOTIFY_ID = 999;

    @NonNull
    @Override
    public Result onRunJob(@NonNull Params params) {

        return processe(getContext());
    }

    public Result processe(Context context) {

        // Without an allowed connection the run still reports SUCCESS, so the job waits for its
        // next period.
        if (!testeConexao(context))
            return Result.SUCCESS;

        NotificationManager mNotifyManager;
        NotificationCompat.Builder mBuilder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            mNotifyManager = context.getSystemService(NotificationManager.class);
            NotificationChannel channel = new NotificationChannel(App.getAppContext().getPackageName() + "_fotos", "FotosJob", NotificationManager.IMPORTANCE_LOW);
            mNotifyManager.createNotificationChannel(channel);

            mBuilder =  new NotificationCompat.Builder(context, App.getAppContext().getPackageName() + "_fotos");
            mBuilder.setDefaults(Notification.DEFAULT_ALL);
        } else {
            mNotifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            mBuilder = new NotificationCompat.Builder(context);
        }

        mBuilder.setSmallIcon(R.mipmap.ic_pedido_new);
        mBuilder.setContentTitle("Atualização de fotos dos produtos");
        mBuilder.setContentText("Iniciado processo de atualização de fotos.");

        try {
            Intent intentStop = new Intent(context, FotosProdutoReceiver.class);
            intentStop.putExtra("NOTIFY_ID", NOTIFY_ID);
            PendingIntent pendingIntentStop;
            // Android 12+ needs an explicit mutability flag, so FLAG_IMMUTABLE is used there and
            // FLAG_UPDATE_CURRENT before.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                pendingIntentStop = PendingIntent.getBroadcast(context, 12345, intentStop, PendingIntent.FLAG_IMMUTABLE);
            else
                pendingIntentStop = PendingIntent.getBroadcast(context, 12345, intentStop, PendingIntent.FLAG_UPDATE_CURRENT);
            mBuilder.addAction(R.drawable.ic_cancelar_red_24dp, "Parar", pendingIntentStop);
            mBuilder.setPriority(Notification.PRIORITY_MAX);
            // An ongoing notification cannot be swiped away by the user.
            mBuilder.setOngoing(true);
            mBuilder.setWhen(0);

            mNotifyManager.notify(NOTIFY_ID, mBuilder.build());
            // The same manager and builder are passed on, so the manager can keep updating this
            // notification under NOTIFY_ID.
            new FotosProdutoManager(context, mNotifyManager, mBuilder).atualizeImagensProduto();

        } catch (ParseException ex) {
            Log.e("FotosProdutoJob",  ex.getMessage() != null ? ex.getMessage() : "processe");
            mBuilder.setContentText("O processo falhou! Verifique sua conexão com a internet.");
            mNotifyManager.notify(NOTIFY_ID, mBuilder.build());
        }
        return Result.SUCCESS;
    }

    /**
     * Returns true unless BAIXAR_FOTOSPROD_APENAS_WIFI is set, in which case the result is whether
     * the Wi-Fi network is connected.
     */
    public final boolean testeConexao(Context context) {
        if(Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "BAIXAR_FOTOSPROD_APENAS_WIFI", false)) {
            ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

            return mWifi.isConnected();
        }

        return true;
    }

    public static void schedulePeriodicJob() {
        // Scheduling happens only when no request with this tag exists. The not-roaming
        // requirement is not enforced because setRequirementsEnforced is false.
        if(JobManager.instance().getAllJobRequestsForTag(FotosProdutoJob.class.getSimpleName()).size() == 0) {
            new JobRequest.Builder(FotosProdutoJob.class.getSimpleName())
                    .setRequiredNetworkType(JobRequest.NetworkType.NOT_ROAMING)
                    .setRequirementsEnforced(false)
                    .setPeriodic(TimeUnit.MINUTES.toMillis(6 * 60)) //Agendar a cada 6 horas
                    .setUpdateCurrent(true)
                    .build()
                    .schedule();
        }
    }

    public static void cancelarScheduleJob(Activity context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The alarm to cancel is matched through the PendingIntent from getPendingIntent, with the
        // same service intent and request code 258.
        alarmManager.cancel(getPendingIntent(context));
        JobManager.instance().cancelAllForTag(FotosProdutoJob.class.getSimpleName());
    }

    public static PendingIntent getPendingIntent(Activity context){
        Intent i = new Intent(context, ServiceEnviarFotos.class);

        // Android 12+ needs an explicit mutability flag, hence FLAG_MUTABLE there and no flags
        // before.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            return PendingIntent.getService(context, 258, i, PendingIntent.FLAG_MUTABLE);
        else
            return PendingIntent.getService(context, 258, i, 0);
    }
}
