// Stand-in for Firebase's FirebaseMessagingService (com.google.firebase.messaging; Firebase is not on the class path).
// Google's push service is not rebuilt: a message is delivered by starting the service with an Intent whose string
// extras are the message's data; onMessageReceived then runs on a background thread.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage message) {
        Log.d("FirebaseMessaging", "message received: " + message.getData());
    }

    public void onNewToken(String token) {
        Log.d("FirebaseMessaging", "new token");
    }

    public void onMessageSent(String messageId) {
        Log.d("FirebaseMessaging", "message sent: " + messageId);
    }

    public void onSendError(String messageId, Exception exception) {
        Log.w("FirebaseMessaging", "message not sent: " + messageId, exception);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        Map<String, String> data = new HashMap<>();
        Bundle extras = intent == null ? null : intent.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                if (value != null) data.put(key, value.toString());
            }
        }
        final RemoteMessage message = new RemoteMessage(data);
        new Thread(() -> {
            try {
                onMessageReceived(message);
            } finally {
                stopSelf(startId);
            }
        }).start();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
