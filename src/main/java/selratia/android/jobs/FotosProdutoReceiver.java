/*
 * Handles a broadcast about the product-photo notification. It reads the notification id from the
 * intent, cancels that notification and stops the running FotosProdutoManager instance. On Android
 * O and later it first deletes the app's photos notification channel.
 */
package selratia.android.jobs;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import selratia.android.App;
import selratia.android.Services.Managers.FotosProdutoManager;

public class FotosProdutoReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // If the extra is absent the id falls back to 0, so the cancel then targets notification
        // 0.
        int notifyId = intent.getIntExtra("NOTIFY_ID", 0);
        NotificationManager notificationManager;
        // Pega o serviço de notificação
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager = context.getSystemService(NotificationManager.class);
            // The channel id is the package name plus "_fotos"; only a channel with exactly that
            // id is removed.
            notificationManager.deleteNotificationChannel(App.getAppContext().getPackageName() + "_fotos");
        } else
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Cancela a notificacao
        notificationManager.cancel(notifyId);

        FotosProdutoManager.stopRunningInstance();
    }
}
