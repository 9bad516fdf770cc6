// Stand-in for the Firebase Crashlytics SDK: keeps recorded exceptions in memory (readable by
// tests) and uploads nothing.
package com.google.firebase.crashlytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FirebaseCrashlytics {

    private static FirebaseCrashlytics instance;

    private final List<Throwable> recorded = Collections.synchronizedList(new ArrayList<>());

    private FirebaseCrashlytics() {
    }

    public static synchronized FirebaseCrashlytics getInstance() {
        if (instance == null) {
            instance = new FirebaseCrashlytics();
        }
        return instance;
    }

    public void recordException(Throwable throwable) {
        if (throwable != null) {
            recorded.add(throwable);
        }
    }

    /** Not in the SDK: the exceptions recorded so far, oldest first, for tests. */
    public List<Throwable> getRecordedExceptions() {
        synchronized (recorded) {
            return new ArrayList<>(recorded);
        }
    }
}
