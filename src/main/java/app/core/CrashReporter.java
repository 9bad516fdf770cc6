/*
 * Sends a caught exception to ErrorLogger with the string "error", then records it in Firebase
 * Crashlytics, through one eagerly created instance.
 */
package app.core;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import logging.ErrorLogger;

public final class CrashReporter {

    public static final CrashReporter instance = new CrashReporter();

    private CrashReporter() {
    }

    public final void report(Exception error) {
        ErrorLogger.log(error, "error");
        FirebaseCrashlytics.getInstance().recordException(error);
    }
}
