package app.listeners;

import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import app.config.AppSettings;

/**
 * Base of the app's screens: applies the theme chosen in the settings before the activity creates
 * its window, so every view inflated afterwards uses it.
 */
public class ThemedActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(AppSettings.getInstance().getThemeId());
        super.onCreate(savedInstanceState);
    }

    /**
     * The support action bar, or null when the theme has none.
     */
    public ActionBar getActionBarCompat() {
        return getSupportActionBar();
    }
}
