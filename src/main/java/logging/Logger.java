package logging;

import android.util.Log;

/**
 * The app's log, written to android.util.Log under one tag. Format variants use String.format.
 */
public final class Logger {
    private static final String TAG = "Taxoid";

    private Logger() {
    }

    public static void log(String message) {
        Log.i(TAG, message);
    }

    public static void log(String format, Object... args) {
        Log.i(TAG, String.format(format, args));
    }

    public static void logFormat(String format, Object... args) {
        Log.i(TAG, String.format(format, args));
    }

    public static void d(String message) {
        Log.d(TAG, message);
    }

    public static void verbose(String message) {
        Log.v(TAG, message);
    }

    public static void debug(String message) {
        Log.d(TAG, message);
    }

    public static void debug(String format, Object... args) {
        Log.d(TAG, String.format(format, args));
    }

    public static void info(String message) {
        Log.i(TAG, message);
    }

    public static void info(String format, Object... args) {
        Log.i(TAG, String.format(format, args));
    }

    public static void warn(String message) {
        Log.w(TAG, message);
    }

    public static void error(String message) {
        Log.e(TAG, message);
    }

    public static void error(Throwable e) {
        Log.e(TAG, String.valueOf(e.getMessage()), e);
    }

    public static void exception(Exception e) {
        error(e);
    }

    public static void logException(Exception e) {
        error(e);
    }

    public static void logError(Exception e) {
        error(e);
    }
}
