/*
 * Keeps the process-wide Application object in a static field set by the constructor, so static
 * helpers can reach resources, system services, the base context and default preferences without a
 * Context argument. On startup, onCreate initializes Firebase, then Analytics, then loads
 * AppSettings through init.
 */
package com.pk.taxoid.app;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Vibrator;
import android.preference.PreferenceManager;

import com.pk.taxoid.R;
import com.pk.taxoid.libs.location.LocationTrackerService;

import app.config.AppSettings;
import app.core.Analytics;

import com.google.firebase.FirebaseApp;

import java.util.Set;

public final class Application extends android.app.Application {
    private static Application instance;

    public Application() {
        // Set when the platform constructs the Application, so getInstance and every static getter
        // here return null or fail before that point.
        instance = this;
    }

    private void init() {
        AppSettings.getInstance().loadSettings(this);
    }

    public static Resources getAppResources() {
        return getInstance().getResources();
    }

    public static ConnectivityManager getConnectivityManager() {
        return (ConnectivityManager) getInstance().getSystemService(CONNECTIVITY_SERVICE);
    }

    public static Context getAppContext() {
        return getInstance().getBaseContext();
    }

    public static Application getInstance() {
        return instance;
    }

    public static LocationManager getLocationManager() {
        return (LocationManager) getInstance().getSystemService(LOCATION_SERVICE);
    }

    public static Vibrator getVibrator() {
        return (Vibrator) getInstance().getSystemService(VIBRATOR_SERVICE);
    }

    public static String getAppName() {
        return getAppResources().getString(R.string.app_name);
    }

    public Set<String> getAutoLockNotes() {
        // Passing null as the default means an unset key returns null, not an empty set.
        return PreferenceManager.getDefaultSharedPreferences(this).getStringSet("auto_lock_notes", null);
    }

    public void startLocationService() {
        // An IllegalStateException from startService is swallowed, so when the platform refuses to
        // start the service the call quietly does nothing.
        try {
            startService(new Intent(this, LocationTrackerService.class));
        } catch (IllegalStateException ignored) {
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        FirebaseApp.initializeApp(this);
        Analytics.init(this);
        init();

    }

}
