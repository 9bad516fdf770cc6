package app.listeners;

import android.preference.Preference;

import com.pk.taxoid.activities.SettingsActivity.VisualDesignPreferenceFragment;
import com.pk.taxoid.widget.color_picker.ColorPickerPreference;

/**
 * Listeners of the appearance page: the order text size entry, the address text colour picker and
 * the accept button position list.
 */
public final class VisualDesignListeners implements Preference.OnPreferenceClickListener,
        Preference.OnPreferenceChangeListener, ColorPickerPreference.OnColorChangedListener {
    private final VisualDesignPreferenceFragment fragment;

    public VisualDesignListeners(VisualDesignPreferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        return VisualDesignPreferenceFragment.forwardOrderTextSizeClick(fragment, preference);
    }

    @Override
    public void onColorChanged(int color) {
        VisualDesignPreferenceFragment.forwardOrderAddressTextColor(fragment, color);
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        return VisualDesignPreferenceFragment.forwardAcceptButtonPositionChanged(fragment, preference, newValue);
    }
}
