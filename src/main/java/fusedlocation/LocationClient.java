/*
 * Client for the location manager service. Its constructor passes 23, the settings and both
 * listeners to the base client, then creates a LocationServiceProvider over itself. The overrides
 * supply the service descriptor, the start action, a fixed int, the feature list and a bundle
 * holding client_name, and s wraps the connected binder as a service interface.
 */
package fusedlocation;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import common.Feature;

import location.LocationFeatures;

public class LocationClient extends com.google.android.gms.common.internal.e_2 {
    /**
     * Gives callers the connected service through this client; it is created in the constructor
     * after super has run.
     */
    protected final ServiceProvider<LocationServiceInterface> serviceProvider;
    private final String clientName;

    public LocationClient(Context context, Looper looper, com.google.android.gms.common.api.d_2.a_2 connectedListener,
            com.google.android.gms.common.api.d_2.b_2 connectionFailedListener, String clientName,
            com.google.android.gms.common.internal.c_2 clientSettings) {
        super(context, looper, 23, clientSettings, connectedListener, connectionFailedListener);
        serviceProvider = new LocationServiceProvider(this);
        this.clientName = clientName;
    }

    @Override
    public final Feature[] v() {
        return LocationFeatures.ALL_FEATURES;
    }

    @Override
    protected final String D() {
        return "com.google.android.gms.location.internal.IGoogleLocationManagerService";
    }

    @Override
    protected final String E() {
        return "com.google.android.location.internal.GoogleLocationManagerService.START";
    }

    @Override
    public final int h() {
        return 11717000;
    }

    @Override
    protected final IInterface s(IBinder iBinder) {
        LocationServiceInterface locationServiceInterface;
        // A null binder yields null; a binder from the same process gives its own object, and a
        // remote one is wrapped in LocationServiceProxy, using the same descriptor that D returns.
        if (iBinder == null) {
            locationServiceInterface = null;
        } else {
            IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.location.internal.IGoogleLocationManagerService");
            locationServiceInterface = queryLocalInterface instanceof LocationServiceInterface ? (LocationServiceInterface) queryLocalInterface : new LocationServiceProxy(iBinder);
        }
        return locationServiceInterface;
    }

    @Override
    protected final Bundle z() {
        Bundle bundle = new Bundle();
        // Carries the name given to the constructor under the key client_name.
        bundle.putString("client_name", this.clientName);
        return bundle;
    }
}
