// Stand-in for the Firebase Cloud Messaging SDK's FirebaseMessagingService: a started service that
// turns a push intent into onMessageReceived and a token intent into onNewToken. Nothing connects
// to a push server; a test (or any component) starts the service with such an intent: action
// "com.google.firebase.MESSAGING_EVENT" (extras as RemoteMessage reads them) or
// "com.google.firebase.messaging.NEW_TOKEN" (extra "token").
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    /** Action of an intent carrying a push message; its extras are the message. */
    private static final String ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";
    /** Action of an intent carrying a new registration token in the extra "token". */
    private static final String ACTION_NEW_TOKEN = "com.google.firebase.messaging.NEW_TOKEN";

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }

    /**
     * The intent is handled on the thread that delivers it, then the service stops itself for
     * this start id.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            if (ACTION_NEW_TOKEN.equals(intent.getAction())) {
                onNewToken(intent.getStringExtra("token"));
            } else if (ACTION_MESSAGING_EVENT.equals(intent.getAction())) {
                Bundle extras = intent.getExtras();
                onMessageReceived(new RemoteMessage(extras != null ? extras : new Bundle()));
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
