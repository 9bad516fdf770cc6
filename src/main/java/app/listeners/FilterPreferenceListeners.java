package app.listeners;

import android.content.DialogInterface;
import android.preference.Preference;

import com.pk.taxoid.activities.SettingsActivity.FilterPreferenceFragment;

/**
 * Listeners of the filter page: the auto-lock accounts entry, the third final address radius and
 * the OK of the auto-lock warning.
 */
public final class FilterPreferenceListeners implements Preference.OnPreferenceClickListener,
        Preference.OnPreferenceChangeListener, DialogInterface.OnClickListener {
    private final FilterPreferenceFragment fragment;

    public FilterPreferenceListeners(FilterPreferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        return FilterPreferenceFragment.forwardAutoLockAccountsClick(fragment, preference);
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        return FilterPreferenceFragment.forwardFinalAddressRadius3Changed(fragment, preference, newValue);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        FilterPreferenceFragment.forwardAutoLockConfirmed(fragment, dialog, which);
    }
}
