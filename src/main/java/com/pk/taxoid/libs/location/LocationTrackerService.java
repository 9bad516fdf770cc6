/*
 * Runs as a started Android service that subscribes to fused location updates and appends each
 * reported fix to the shared AddressHistory store. On API 26 and up, onCreate first builds a
 * notification on its own channel and promotes the service to the foreground with it.
 * onStartCommand obtains the fused client and registers the shared callback for high-accuracy
 * updates, but only when fine-location permission is granted. onDestroy unregisters that same
 * callback. Binding is not supported, and the system does not restart the service after killing
 * it.
 */
package com.pk.taxoid.libs.location;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationServices;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.pk.taxoid.R;
import com.pk.taxoid.app.Application;

import androidx.core.content.ContextCompat;
import logging.Logger;
import app.location.AddressHistory;

public class LocationTrackerService extends Service {

    /**
     * Singleton history that receives every location passed to the callback; it is the same
     * instance other code gets from getInstance.
     */
    private final AddressHistory locationStore = AddressHistory.getInstance();
    /**
     * Kept as a single field so that onDestroy can pass the exact object that was given to
     * requestLocationUpdates when removing updates.
     */
    private final LocationCallback locationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            super.onLocationResult(locationResult);
            // Only the most recent fix of a batch is stored; earlier locations in the same result
            // are not recorded.
            Location location = locationResult.getLastLocation();
            locationStore.addLocation(location);
            Logger.debug(location.toString());
        }
    };

    /**
     * Null until the first onStartCommand, which is why onDestroy checks for null: the service can
     * be destroyed before any start command arrives.
     */
    private FusedLocationProviderClient locationClient;

    /**
     * Builds the foreground notification; on API 26 and up the channel must exist before a
     * notification is posted on it, so the channel is created first.
     */
    private Notification createNotification() {
        Intent notificationIntent = new Intent();
        PendingIntent pendingIntent = PendingIntent.getActivity(Application.getAppContext(), 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            //Creating new channel
            NotificationChannel notificationChannel = new NotificationChannel("taxoid.channel_01", "Taxoid", NotificationManager.IMPORTANCE_DEFAULT);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }

        NotificationCompat.Builder builder;
        // This channel id must match the one created above, or the notification has no channel on
        // API 26 and up.
        builder = new NotificationCompat.Builder(this, "taxoid.channel_01");
        builder.setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL);
        builder.setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.pushicon2));
        builder.setSmallIcon(R.mipmap.pushicon2);
        builder.setContentTitle(getString(R.string.app_name));
        builder.setAutoCancel(true);
        builder.setContentIntent(pendingIntent);

        return builder.build();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind, so the service is used only through start
        // commands.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.debug("Created");

        // Only API 26 and up promote the service to the foreground here; on older versions it runs
        // as an ordinary background service.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            Notification notification = createNotification();
            notification.flags = Notification.FLAG_AUTO_CANCEL;
            startForeground(12345678, notification);
            NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.cancelAll();
        }
    }

    @Override
    public void onDestroy() {
        if (locationClient != null) {
            locationClient.removeLocationUpdates(locationCallback);
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A new client is taken on each start command and replaces the field, so onDestroy removes
        // updates through whichever client was stored last.
        locationClient = LocationServices.getFusedLocationProviderClient(this);

        // Without fine-location permission no updates are requested, and the service stays idle
        // until it is stopped.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            LocationRequest locationRequest = LocationRequest.create();

            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            locationRequest.setInterval(5L);
            // Updates are also filtered by a minimum movement of 2 metres between fixes.
            locationRequest.setSmallestDisplacement(2f);

            locationClient.requestLocationUpdates(locationRequest, locationCallback, null);
        }

        super.onStartCommand(intent, flags, startId);

        // START_NOT_STICKY means that if the process is killed, the system does not recreate the
        // service until it is started again explicitly.
        return START_NOT_STICKY;
    }
}
