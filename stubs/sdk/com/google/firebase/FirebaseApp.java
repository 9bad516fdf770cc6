// Stand-in for the Firebase SDK's FirebaseApp: remembers the application context for the other
// Firebase stand-ins; connects to nothing.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {

    private static FirebaseApp defaultApp;

    private final Context applicationContext;

    private FirebaseApp(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    /**
     * Sets up the default app once per process; later calls return the same instance.
     */
    public static synchronized FirebaseApp initializeApp(Context context) {
        if (defaultApp == null) {
            Context appContext = context.getApplicationContext();
            defaultApp = new FirebaseApp(appContext != null ? appContext : context);
        }
        return defaultApp;
    }

    public static synchronized FirebaseApp getInstance() {
        if (defaultApp == null) {
            throw new IllegalStateException("Default FirebaseApp is not initialized in this process. "
                    + "Call FirebaseApp.initializeApp(Context) first.");
        }
        return defaultApp;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }
}
