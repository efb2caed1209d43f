/*
 * Picks the app locale from a stored index and keeps it in a shared static field. It also sets it
 * as the default locale and can push it into the application resources or a context wrapper.
 * initLocale or applyLocale must run first so the apply methods see a chosen locale.
 */
package app.core;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.ContextThemeWrapper;

import bc.leg.us.R;

import java.util.Locale;

public class LocaleHelper {
    public static Locale locale;

    public static void initLocale(Context context) {
            // Index mapping: 5 uses locale_ja, 6 uses locale_es, 1 is traditional Chinese and 2 is
            // simplified Chinese; any other value, including 0, falls back to locale_en.
            int localeIndex = SettingsPrefs.getLocaleIndex(context);
            if (localeIndex == 5) {
                locale = new Locale(context.getString(R.string.locale_ja));
            } else if (localeIndex == 6) {
                locale = new Locale(context.getString(R.string.locale_es));
            } else if (localeIndex == 1) {
                locale = Locale.TRADITIONAL_CHINESE;
            } else if (localeIndex == 2) {
                locale = Locale.SIMPLIFIED_CHINESE;
            } else {
                locale = new Locale(context.getString(R.string.locale_en));
            }
        Locale.setDefault(locale);
    }

    /**
     * Same mapping as initLocale, but the index comes from the caller instead of the saved
     * settings.
     */
    public static void applyLocale(Context context, int localeIndex) {
        if (localeIndex == 5) {
            locale = new Locale(context.getString(R.string.locale_ja));
        } else if (localeIndex == 6) {
            locale = new Locale(context.getString(R.string.locale_es));
        }  else if (localeIndex == 1) {
            locale = Locale.TRADITIONAL_CHINESE;
        } else if (localeIndex == 2) {
            locale = Locale.SIMPLIFIED_CHINESE;
        } else {
            locale = new Locale(context.getString(R.string.locale_en));
        }
        Locale.setDefault(locale);
    }

    public static void applyToResources(Application application, Configuration config) {
        // Works on a copy so the caller's configuration keeps its own locale.
        Configuration localized = new Configuration(config);
        localized.locale = LocaleHelper.locale;
        Resources res = application.getBaseContext().getResources();
        res.updateConfiguration(localized, res.getDisplayMetrics());
    }

    public static void applyToWrapper(ContextThemeWrapper wrapper) {
        // Does nothing until a locale has been chosen.
        if (LocaleHelper.locale != null) {
            Configuration configuration = new Configuration();
            configuration.setLocale(LocaleHelper.locale);
            wrapper.applyOverrideConfiguration(configuration);
        }
    }
}
