package selratia.android.Services;

import android.app.IntentService;
import android.content.Intent;

import selratia.android.App;
import selratia.android.jobs.FotosProdutoJob;

/**
 * Target of the product-photo alarm (FotosProdutoJob.getPendingIntent): runs the same photo
 * update as the job, unless one is already running.
 */
public class ServiceEnviarFotos extends IntentService {

    public ServiceEnviarFotos() {
        super("ServiceEnviarFotos");
    }

    @Override
    public void onHandleIntent(Intent intent) {
        if (!App.isJobPhotoRunning()) {
            new FotosProdutoJob().processe(this);
        }
    }
}
