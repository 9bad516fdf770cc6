/*
 * Api client builder that creates a CoreClient from the given context, looper and settings,
 * passing extras built from those settings and both connection callbacks. The options are cast to
 * ClientOptions first, so any other options type fails with ClassCastException.
 */
package app.clientapi;

import android.content.Context;
import android.os.Looper;

import clientcore.CoreClient;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ClientSettings;

final class ApiClientBuilder extends Api.AbstractClientBuilder {

    @Override
    public final Api.Client buildClient(Context context, Looper looper, ClientSettings settings, Object apiOptions, GoogleApiClient.ConnectionCallbacks connectionCallbacks, GoogleApiClient.OnConnectionFailedListener failedListener) {
        ClientOptions authOptions = (ClientOptions) apiOptions;
        return new CoreClient(context, looper, true, settings, CoreClient.buildExtras(settings), connectionCallbacks, failedListener);
    }
}
