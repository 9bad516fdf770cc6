package app.listeners;

import android.content.DialogInterface;
import android.preference.Preference;

import com.pk.taxoid.activities.RegistrationActivity;
import com.pk.taxoid.activities.SettingsActivity;

/**
 * Stateless listeners of the registration screen and of the filter page.
 */
public final class RegistrationListeners {
    /** OK of the registration intro dialog: closes it. */
    public static final DialogInterface.OnClickListener registrationDialogHandler = RegistrationActivity::onDismissClick;

    /** The baby chair switch of the filter page. */
    public static final Preference.OnPreferenceChangeListener babyChairChangeHandler =
            SettingsActivity.FilterPreferenceFragment::forwardBabyChairChanged;

    private RegistrationListeners() {
    }
}
