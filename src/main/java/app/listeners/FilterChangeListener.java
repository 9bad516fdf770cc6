package app.listeners;

import android.preference.Preference;

import com.pk.taxoid.activities.SettingsActivity.FilterPreferenceFragment;

/**
 * Listeners of the filter page: the radius entry and the first final address switch.
 */
public final class FilterChangeListener implements Preference.OnPreferenceClickListener,
        Preference.OnPreferenceChangeListener {
    private final FilterPreferenceFragment fragment;

    public FilterChangeListener(FilterPreferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        return FilterPreferenceFragment.forwardRadiusClick(fragment, preference);
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        return FilterPreferenceFragment.forwardFinalAddressCheckChanged(fragment, preference, newValue);
    }
}
