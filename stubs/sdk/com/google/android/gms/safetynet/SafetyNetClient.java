// Stand-in for Play services' SafetyNetClient: attestation needs Google Play services, which this
// build does not have, so every attestation task fails.
package com.google.android.gms.safetynet;

import android.app.Activity;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class SafetyNetClient {

    private final Activity activity;

    SafetyNetClient(Activity activity) {
        this.activity = activity;
    }

    public Task<SafetyNetApi.AttestationResponse> attest(byte[] nonce, String apiKey) {
        int status = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity);
        return Tasks.forException(new Exception(status + ": SafetyNet attestation needs Google Play services"));
    }
}
