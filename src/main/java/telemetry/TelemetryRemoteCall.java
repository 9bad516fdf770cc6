/*
 * Holds one k_2 value from ClientTelemetry.sendTelemetry until a runs; a sends it through the
 * ClientTelemetryService cast from the client's C() result, then sets a null result on its second
 * argument.
 */
package telemetry;

import android.os.RemoteException;

import com.google.android.gms.common.api.internal.p_2;
import com.google.android.gms.common.internal.k_2;

import m3.OrdersPresenterImpl;

final class TelemetryRemoteCall implements p_2 {

    private final k_2 callback;

    TelemetryRemoteCall(k_2 callback) {
        this.callback = callback;
    }

    @Override
    public final void a(Object anyClient, Object anyListener) throws RemoteException {
        k_2 callback = this.callback;
        TelemetryClient client = (TelemetryClient) anyClient;
        OrdersPresenterImpl task = (OrdersPresenterImpl) anyListener;

        int defaultIndex = ClientTelemetry.defaultIndex;

        ((ClientTelemetryService)client.C()).sendTelemetry(callback);
        // Reached only if the send returns normally; a RemoteException from it leaves a without
        // setting any result.
        task.setResult(null);
    }

}
