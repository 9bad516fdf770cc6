package app.listeners;

import android.preference.Preference;

import com.pk.taxoid.activities.SettingsActivity.VisualDesignPreferenceFragment;
import com.pk.taxoid.widget.color_picker.ColorPickerPreference;

/**
 * Listeners of the appearance page: the address text size entry and the order text colour picker.
 */
public final class VisualDesignClickListener implements Preference.OnPreferenceClickListener,
        ColorPickerPreference.OnColorChangedListener {
    private final VisualDesignPreferenceFragment fragment;

    public VisualDesignClickListener(VisualDesignPreferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        return VisualDesignPreferenceFragment.forwardAddressTextSizeClick(fragment, preference);
    }

    @Override
    public void onColorChanged(int color) {
        VisualDesignPreferenceFragment.forwardOrderTextColor(fragment, color);
    }
}
