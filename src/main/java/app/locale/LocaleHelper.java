package app.locale;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * Switches the app's language: the default locale and the configuration of the context's
 * resources (and the application's, when they differ), so strings loaded afterwards use it.
 */
public final class LocaleHelper {
    private LocaleHelper() {
    }

    public static void setLocale(Context context, String language) {
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        updateResources(context.getResources(), locale);
        Context appContext = context.getApplicationContext();
        if (appContext != null && appContext.getResources() != context.getResources()) {
            updateResources(appContext.getResources(), locale);
        }
    }

    @SuppressWarnings("deprecation")
    private static void updateResources(Resources resources, Locale locale) {
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
