package location;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.LiveData;

import state.PermissionState;

/**
 * The state of one runtime permission as LiveData, checked each time an observer becomes active
 * (e.g. when the screen returns from the system settings); a value is set only when it changes.
 */
public final class PermissionRequester extends LiveData<PermissionState> {
    private final Activity activity;
    private final String permission;

    public PermissionRequester(Activity activity, String permission) {
        this.activity = activity;
        this.permission = permission;
    }

    @Override
    protected void onActive() {
        PermissionState state;
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            state = PermissionState.GRANTED;
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
            state = PermissionState.DENIED;
        } else {
            state = PermissionState.BLOCKED;
        }
        if (state != getValue()) {
            setValue(state);
        }
    }
}
