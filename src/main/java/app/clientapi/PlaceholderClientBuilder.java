/*
 * Client builder whose buildClient casts the options to PlaceholderOptions, reads
 * CoreClient.CLIENT_CODE, and then reaches throw null. That raises a NullPointerException, so no
 * client is returned.
 */
package app.clientapi;

import android.content.Context;
import android.os.Looper;

import clientcore.CoreClient;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ClientSettings;

final class PlaceholderClientBuilder extends Api.AbstractClientBuilder {

    @Override
    public final Api.Client buildClient(Context context, Looper looper, ClientSettings settings, Object apiOptions, GoogleApiClient.ConnectionCallbacks connectionCallbacks, GoogleApiClient.OnConnectionFailedListener failedListener) {
        PlaceholderOptions signInOptions = (PlaceholderOptions) apiOptions;
        int clientCode = CoreClient.CLIENT_CODE;
        // Building this client is not supported.
        throw null;
    }
}
