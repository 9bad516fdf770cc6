/*
 * Turns incoming push messages that carry a notification part into system notifications.
 * onMessageReceived passes the string from that part to showNotification, which builds and posts
 * the notification.
 */
package com.pk.taxoid.libs;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.a.aa;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.pk.taxoid.Application;
import com.pk.taxoid.R;

import java.util.Random;

public class MessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
            if (remoteMessage.getData().size() > 0) {
            }

            // Messages without a notification part post nothing.
            if (remoteMessage.getNotification() != null) {
                showNotification(remoteMessage.getNotification().a());
            }
        }

    public void showNotification(String message) {
        // An empty Intent with request code 0 and FLAG_UPDATE_CURRENT means every notification
        // shares one PendingIntent.
        PendingIntent pi = PendingIntent.getActivity(Application.getContext(), 0,
                new Intent(), PendingIntent.FLAG_UPDATE_CURRENT);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        aa.c notificationBuilder = new aa.c(this)
                .a(R.mipmap.ic_launcher)
                .a(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                .a((CharSequence) getString(R.string.app_name))
                .b(message)
                .a(true)
                .a(pi)

                .a(new aa.b_2().a(message))
                .a(defaultSoundUri);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The id is random in 0 to 999, so notifications usually sit side by side, but two drawing
        // the same id replace each other.
        notificationManager.notify(new Random().nextInt(1000), notificationBuilder.a());
    }
}
