/*
 * Gathers static helpers used across the app. They put device and settings data into JSON, find
 * installed apps that request the mock-location permission, format dates and HTML, query system
 * state (location providers, running services, installed packages, screen size), and launch
 * settings screens, URLs, sounds and vibration. Most helpers reach the system through the static
 * Application instance, so that instance must already exist. Initializing the class also loads
 * three native libraries, from which the native encrypt method is resolved.
 */
package com.pk.taxoid.libs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.database.Cursor;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Html;
import android.text.Spanned;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;
import com.pk.taxoid.R;
import com.pk.taxoid.activities.SettingsActivity;
import com.pk.taxoid.app.Application;
import com.pk.taxoid.models.MockGPSAvailable;
import com.pk.taxoid.models.standart.Account;

import app.config.AppSettings;
import app.core.CrashReporter;

import logging.Logger;

import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public final class Utils {
    @SuppressLint("SimpleDateFormat")
    private static SimpleDateFormat dateFormat = new SimpleDateFormat();
    static {
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        // If any of these libraries cannot be loaded, UnsatisfiedLinkError is thrown and
        // initialization of Utils fails, so no helper here can be used.
        System.loadLibrary("pp");
        System.loadLibrary("yy");
        System.loadLibrary("mm");
    }

    public static native String encrypt(String data);

    public static void vibrate() {
        // Vibrates for 500 ms.
        Application.getVibrator().vibrate(500);
    }

    public static void putDeveloperMode(JSONObject json) {
        try {
            // Stores true only when the setting equals 1; a missing setting reads as 0 and gives
            // false. On an exception the error is logged and the key is not added.
            json.put("developer_mode_enabled",
                    Settings.Secure.getInt(Application.getInstance().getContentResolver(),
                            Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0) == 1);
        } catch (Exception e) {
            Logger.logError(e);
        }
    }

    public static void putDeviceIds(JSONObject json) {
        try {
            // Both puts share one try, so if the Firebase id call throws, device_id is not added
            // either.
            json.put("device_uid", FirebaseInstanceId.getInstance().getId());
            json.put("device_id", Utils.getAndroidId());

        } catch (Exception e) {
            Logger.logError(e);
        }
    }

    /**
     * Checks each installed app's requested permissions for ACCESS_MOCK_LOCATION, leaving out this
     * app itself. A package that disappears between the two PackageManager calls is logged and
     * skipped. The result is marked available when at least one package matched.
     */
    public static MockGPSAvailable findMockGpsApps(Context context) {
        PackageManager packageManager = context.getPackageManager();
        List<ApplicationInfo> packages =
                packageManager.getInstalledApplications(PackageManager.GET_META_DATA);
        ArrayList<String> detectedPackages = new ArrayList<>();
        for (ApplicationInfo applicationInfo : packages) {
            try {
                PackageInfo packageInfo = packageManager.getPackageInfo(applicationInfo.packageName, PackageManager.GET_PERMISSIONS);
                String[] requestedPermissions = packageInfo.requestedPermissions;
                if (requestedPermissions != null) {
                    for (int i = 0; i < requestedPermissions.length; i++) {
                        if (requestedPermissions[i]
                                .equals("android.permission.ACCESS_MOCK_LOCATION")
                                && !applicationInfo.packageName.equals(context.getPackageName())) {
                            detectedPackages.add(applicationInfo.packageName);
                        }
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                Logger.logError(e);
            }
        }
        MockGPSAvailable model = new MockGPSAvailable();
        model.setAvailable(detectedPackages.size() > 0);
        model.setPackages(detectedPackages);
        return model;

    }

    private static String capitalize(String s) {
        // Null or empty input gives "". Only the first character changes, e.g. "abc" gives "Abc".
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        }
        return Character.toUpperCase(first) + s.substring(1);
    }

    public static String formatDate(String pattern, long time) {
        dateFormat.applyPattern(pattern);
        return dateFormat.format(time);
    }

    public static Spanned formatHtmlMessage(CharSequence text, Object arg) {
        // The color int is written in decimal into the font tag: BLACK for the light theme,
        // otherwise the fixed value shown.
        int color = AppSettings.getInstance().getThemeId() == R.style.Taxoid_Theme_Light ?
                Color.BLACK : -789517;
        // text is also part of the format string, so a % in it is read by String.format. arg fills
        // the %s on a new line.
        return Html.fromHtml(String.format(text.toString()
                + " <font color=" + color + "><br>%s</font>", arg));
    }

    public static Spanned formatHtmlMessageColored(CharSequence text, Object arg, boolean isBid) {
        // For a bid, arg is shown in the bid color before text. Otherwise only arg is shown, in
        // the theme color, and text is not used.
        int color = isBid ? 16365577 : AppSettings.getInstance().getThemeId() == R.style.Taxoid_Theme_Light ?
                Color.BLACK : -789517;
        String coloredAction = isBid ? " " + "<font color=" + color + ">%s</font> " + text.toString() :
                " <font color=" + color + ">%s</font>";
        return Html.fromHtml(String.format(coloredAction, arg));
    }

    public static String getServiceCode(Account account) {
        try {
            // Takes the part before the first underscore, e.g. "abc_2" gives "abc". Any exception,
            // such as from a null service, gives "".
            return account.getService().split("_")[0];
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    @SuppressLint("HardwareIds")
    public static String getAndroidId() {
        String result = Settings.Secure.getString(Application.getInstance()
                .getContentResolver(), Settings.Secure.ANDROID_ID);
        // Returns "unknown" when the platform has no id.
        return result != null ? result : "unknown";
    }

    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // The manufacturer is not repeated when the model already starts with it (case-sensitive).
        // For example, manufacturer "abc" with model "abc x1" gives "Abc x1", while model "x1"
        // gives "Abc x1" too.
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    public static String getFilePath(Context context, Uri uri) {
        String[] data = { MediaStore.Images.Media.DATA };
        // Reads the media DATA column of the first row. A null cursor, no rows or a null value all
        // give "Not found", and the cursor is closed in finally even if reading throws.
        Cursor cursor = context.getContentResolver().query(uri, data, null, null, null);
        String result = null;
        if (null != cursor) {
            try {
                if(cursor.moveToFirst()) {
                    int column = cursor.getColumnIndexOrThrow(data[0]);
                    result = cursor.getString(column);
                }
            } finally {
                cursor.close();
            }
        }

        return (result != null) ? result : "Not found";
    }

    public static JSONObject getPreferencesJson() {
        Map<String, ?> allEntries = PreferenceManager.getDefaultSharedPreferences(
                Application.getInstance()).getAll();
        // The preferences map is turned into JSON text with Gson and parsed back into a
        // JSONObject. If parsing fails, an empty object is returned.
        String data = new Gson().toJson(allEntries);
        JSONObject dataJson = new JSONObject();
        try {
            dataJson = new JSONObject(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return dataJson;
    }

    public static boolean hasVibrator() {
        return Application.getVibrator().hasVibrator();
    }

    public static boolean isTablet() {
        // The masked size bucket is compared with >=, so both large and xlarge screens count as
        // tablets.
        return (Application.getInstance().getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isLocationEnabled() {
        LocationManager locationManager = Application.getLocationManager();
        // The location counts as enabled if either GPS or the network provider is on.
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

    }

    public static boolean isServiceRunning(Class<?> serviceClass) {
        ActivityManager activityManager = (ActivityManager) Application.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
        // Asks for up to Integer.MAX_VALUE services and matches them by fully qualified class
        // name.
        List<ActivityManager.RunningServiceInfo> services = activityManager.getRunningServices(Integer.MAX_VALUE);
        if(services != null) {
            for (ActivityManager.RunningServiceInfo runningServiceInfo : services) {
                if (serviceClass.getName().equals(runningServiceInfo.service.getClassName())) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isPackageInstalled(String packageName, PackageManager pm) {
        try {
            // Flags 0 are enough, since only whether the lookup throws matters.
            pm.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return true;
    }

    private static void releasePlayer(MediaPlayer player, MediaPlayer completedPlayer) {
        // Releases the player captured by the completion lambda; completedPlayer is not used.
        player.release();
    }

    public static void openLocationSettings() {
        try {
            Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            // NEW_TASK is required because the activity is started from the Application context
            // rather than from an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Application.getInstance().startActivity(intent);
        } catch (Exception e) {
            CrashReporter.instance.report(e);
        }
    }

    public static void openSettings(boolean isOpenFilter) {
        Context context = Application.getInstance();
        Intent intent = new Intent(context, SettingsActivity.class);
        intent.putExtra("is_open_filter", isOpenFilter);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void openUrl(Activity activity, Uri uri)  {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(uri);
        int text = R.string.can_not_open_url_error;
        // A successful start returns before the toast. If no app can handle the intent,
        // no_browser_error is shown; any other failure keeps can_not_open_url_error.
        try {
            activity.startActivity(intent);
            return;
        } catch (ActivityNotFoundException ignored) {
            text = R.string.no_browser_error;
        } catch (Exception ignored) {

        }
        Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
    }

    public static void playSound(int resId) {
        try {
            // MediaPlayer.create returns null when the resource cannot be prepared, and the
            // resulting exception is caught and reported. The completion listener releases the
            // player after playback.
            MediaPlayer mp = MediaPlayer.create(Application.getInstance(), resId);
            mp.start();
            mp.setOnCompletionListener(completedPlayer -> releasePlayer(mp, completedPlayer));
        } catch (Exception e) {
            CrashReporter.instance.report(e);
        }
    }

    public static String stripAmpersands(String str) {
        // Each & becomes one space, e.g. "A&B" gives "A B".
        return str.replaceAll("[&]", " ");
    }

    public static String replaceAmpersandWithK(String str) {
        // Each & becomes " к. ", e.g. "A&B" gives "A  к.  B".
        return str.replaceAll("[&]", " к. ");
    }

    public static String[] toStringArray(ArrayList<String> list) {
        // Copies the elements in list order; an empty list gives an empty array.
        String[] strings = new String[list.size()];
        for(int i = 0; i < list.size(); i++) {
            strings[i] = list.get(i);
        }
        return strings;
    }
}
