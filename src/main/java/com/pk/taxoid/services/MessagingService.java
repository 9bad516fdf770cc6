/*
 * Handles Firebase Cloud Messaging callbacks. A message with a notification payload is posted as a
 * system notification showing its body text. A new registration token is stored both in the
 * default shared preferences and in the AppSettings singleton. On Android 8.0 and later,
 * showNotification registers the channel before posting.
 */
package com.pk.taxoid.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.pk.taxoid.R;
import com.pk.taxoid.app.Application;

import app.config.AppSettings;

public class MessagingService extends FirebaseMessagingService {
    /**
     * This is fetched once when the service object is created, and saveToken pushes each new token
     * into it.
     */
    private AppSettings settings = AppSettings.getInstance();

    private void showNotification(String text) {
        // The PendingIntent wraps an Intent with no target set, and FLAG_UPDATE_CURRENT with
        // request code 0 reuses one PendingIntent for every notification.
        PendingIntent intent = PendingIntent.getActivity(Application.getAppContext(), 0, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT);

        String notificationChannelId = getString(R.string.default_notification_channel_id);
        Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, notificationChannelId);
        notificationBuilder.setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL);
        notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.pushicon2));
        notificationBuilder.setSmallIcon(R.mipmap.pushicon2);
        notificationBuilder.setContentTitle(getString(R.string.app_name));
        notificationBuilder.setContentText(text);
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setSound(notificationSound);

        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
        style.bigText(text);
        notificationBuilder.setStyle(style);
        notificationBuilder.setContentIntent(intent);


        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists does not duplicate it, so this can run on
            // every notification; the channel is named after the app.
            NotificationChannel channel = new NotificationChannel(
                    notificationChannelId, getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }

        if (notificationManager != null) {
            // The fixed id 0 makes each new notification replace the one still shown instead of
            // stacking.
            notificationManager.notify(0, notificationBuilder.build());
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        remoteMessage.getData().size();

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            // Data-only messages show nothing; only the text from getNotification() is displayed.
            showNotification(remoteMessage.getNotification().getBody());
        }

    }

    @Override
    public void onNewToken(String token) {
        saveToken(token);
    }

    public void saveToken(String token) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putString("notification_token", token);
        // commit writes synchronously, so the token is stored before AppSettings is updated.
        editor.commit();

        settings.setNotificationToken(token);
    }
}
