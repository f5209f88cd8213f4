/*
 * For each intent, cancels every job tagged "FotosProdutoJob" in the android-job JobManager and
 * cancels the notification with FotosProdutoJob.NOTIFY_ID. onHandleIntent runs on the
 * IntentService worker thread.
 */
package selratia.android.Services;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobManager;

import selratia.android.App;
import selratia.android.jobs.FotosProdutoJob;

public class FotosProdutoService extends IntentService
{

    public FotosProdutoService() {
        super("FotosProdutoService");
    }

    @Override
    public void onHandleIntent(Intent intent) {
        //Cancela os jobs de fotos de produto e remove a notificação correspondente
        for (Job job : JobManager.instance().getAllJobsForTag("FotosProdutoJob")) {
            job.cancel();
            NotificationManager notificationManager = (NotificationManager) App.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
            // The same notification id is cancelled once per job found, so when no job exists the
            // notification is left in place.
            notificationManager.cancel(FotosProdutoJob.NOTIFY_ID.intValue());
        }
    }
}
