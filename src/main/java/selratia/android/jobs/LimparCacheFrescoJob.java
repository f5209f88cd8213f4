/*
 * Periodic job that clears Fresco's image pipeline caches once a day. iniciarJob schedules it only
 * when no request with its tag exists yet. onRunJob does the clearing and always reports success.
 */
package selratia.android.jobs;

import android.util.Log;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobRequest;
import com.facebook.drawee.backends.pipeline.Fresco;

import java.util.Set;
import java.util.concurrent.TimeUnit;

public class LimparCacheFrescoJob extends Job {
    @Override
    public Result onRunJob(Params params) {
        Fresco.getImagePipeline().clearCaches();
        Log.i("LimparCacheFrescoJob","--SUCCESS--");
        return Result.SUCCESS;
    }

    public static void iniciarJob(){
        // The tag lookup keeps repeated calls from stacking duplicate daily requests.
        Set<JobRequest> jobs = JobManager.instance().getAllJobRequestsForTag("LimparCacheFrescoJob");
        if (jobs.size() == 0)
            scheduleJob();
    }

    //Job para ser executado a cada 24 horas.
    public static int scheduleJob() {
        // Runs only on an unmetered network, and with requirements enforced it waits for one.
        // setUpdateCurrent replaces an existing request with this tag instead of adding another.
        // The value returned is the id that schedule() assigns to the request.
        return  new JobRequest.Builder("LimparCacheFrescoJob")
                .setRequiredNetworkType(JobRequest.NetworkType.UNMETERED)
                .setRequirementsEnforced(true)
                .setPeriodic(TimeUnit.DAYS.toMillis(1))
                .setUpdateCurrent(true)
                .build().schedule();
    }
}
