package location;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;

import androidx.lifecycle.LiveData;

import state.AutoLockState;

/**
 * The state of the GPS location provider as LiveData. While observed it follows the system's
 * "providers changed" broadcast; a value is set only when the state changes.
 */
public final class LocationProvider extends LiveData<AutoLockState> {
    private final Context context;
    private final LocationManager locationManager;
    private final BroadcastReceiver providersReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            update();
        }
    };

    public LocationProvider(Activity activity) {
        context = activity.getApplicationContext();
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    @Override
    protected void onActive() {
        context.registerReceiver(providersReceiver, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));
        update();
    }

    @Override
    protected void onInactive() {
        context.unregisterReceiver(providersReceiver);
    }

    private void update() {
        boolean enabled = locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        AutoLockState state = enabled ? AutoLockState.ENABLED : AutoLockState.DISABLED;
        if (state != getValue()) {
            setValue(state);
        }
    }
}
