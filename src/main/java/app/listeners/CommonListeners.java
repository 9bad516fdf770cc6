package app.listeners;

import android.content.DialogInterface;
import android.preference.Preference;

import com.google.android.gms.tasks.OnFailureListener;
import com.pk.taxoid.activities.NavigationActivity2;
import com.pk.taxoid.activities.SettingsActivity;

import logging.Logger;

/**
 * Shared stateless listeners.
 */
public final class CommonListeners {
    /** A failed attestation request is logged; the app carries on without a new attestation. */
    public static final OnFailureListener errorHandler = e -> Logger.error(e);

    /** OK of the dispatcher message dialog on the navigation screen: only closes it. */
    public static final DialogInterface.OnClickListener messageDialogOkHandler = NavigationActivity2::onDialogIgnored;

    /** The "universal" order type switch of the filter page. */
    public static final Preference.OnPreferenceChangeListener universalChangeHandler =
            SettingsActivity.FilterPreferenceFragment::forwardUniversalChanged;

    private CommonListeners() {
    }
}
