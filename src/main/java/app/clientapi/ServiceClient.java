/*
 * Api client that can be started and can register AuthListener callbacks.
 */
package app.clientapi;

import clientcore.AuthListener;

import com.google.android.gms.common.api.Api;

public interface ServiceClient extends Api.Client {

    void start();

    void addListener(AuthListener listener);
}
