package logging;

import android.util.Log;

/**
 * Writes a handled error with its stack trace to android.util.Log under the given tag.
 */
public final class ErrorLogger {
    private ErrorLogger() {
    }

    public static void log(Throwable e, String tag) {
        Log.e(tag, String.valueOf(e.getMessage()), e);
    }
}
