package app.listeners;

import android.preference.Preference;

import com.pk.taxoid.activities.SettingsActivity.FilterPreferenceFragment;

/**
 * Listeners of the filter page: the "my location" entry and the price filter switch.
 */
public final class FilterClickListener implements Preference.OnPreferenceClickListener,
        Preference.OnPreferenceChangeListener {
    private final FilterPreferenceFragment fragment;

    public FilterClickListener(FilterPreferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        return FilterPreferenceFragment.forwardMainLocationClick(fragment, preference);
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        return FilterPreferenceFragment.forwardPriceCheckChanged(fragment, preference, newValue);
    }
}
