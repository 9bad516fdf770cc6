// Stand-in for Play services' GoogleApiAvailability: this build carries no Google Play services,
// so every check answers SERVICE_MISSING and the app skips what needs them.
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {

    /** ConnectionResult.SERVICE_MISSING: Google Play services are not on the device. */
    private static final int SERVICE_MISSING = 1;

    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    private GoogleApiAvailability() {
    }

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    /** 0 would mean available; this build never has Play services. */
    public int isGooglePlayServicesAvailable(Context context) {
        return SERVICE_MISSING;
    }
}
