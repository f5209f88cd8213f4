/*
 * Shows a splash layout for SPLASH_TIME milliseconds, then opens the installation screen when
 * App.isBanco() is false, or the login screen when it is true. onCreate clears one pending
 * notification. Each onResume starts two background jobs and a fresh timer. onPause cancels the
 * timer, so leaving early stops the navigation, and returning restarts the full wait.
 */
package selratia.android.activities;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.Timer;
import java.util.TimerTask;

import selratia.android.App;
import selratia.android.R;
import selratia.android.jobs.EnviarFotosClientesJob;
import selratia.android.jobs.LimparCacheFrescoJob;
import selratia.android.utilities.ConstantesFirestore;
import selratia.android.utilities.MasterActivity;

public class ActSplashScreen extends MasterActivity {
    /**
     * Delay in milliseconds before the splash hands over to the next screen.
     */
    public final int SPLASH_TIME = 3000;

    private Timer timer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_apresentacao);
        NotificationManager notificationManager = (NotificationManager) getSystemService(
                Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(ConstantesFirestore.Companion.getCOD_NOTIFICACAO_SUGESTAO_MAXPROMOTOR());
    }

    @Override
    public void onResume() {
        super.onResume();

        LimparCacheFrescoJob.iniciarJob();

        EnviarFotosClientesJob.scheduleWork(this);

        // A new timer is made on each resume, because a cancelled Timer cannot schedule again.
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (!App.isBanco())
                {
                    Intent intentInstalacao = new Intent(ActSplashScreen.this, ActInstalacao.class);
                    // Only the installation screen receives the launch extras; the login screen is
                    // started without them.
                    if (getIntent().getExtras() != null) {
                        intentInstalacao.putExtras(getIntent().getExtras());
                    }
                    ActSplashScreen.this.startActivity(intentInstalacao);
                }
                else
                    ActSplashScreen.this.startActivity(new Intent(ActSplashScreen.this, ActLogin.class));
                // Finishing the splash removes it from the back stack, so back from the next
                // screen does not return here.
                ActSplashScreen.this.finish();
            }
        }, SPLASH_TIME);
    }

    @Override
    public void onPause() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.onPause();
    }
}
