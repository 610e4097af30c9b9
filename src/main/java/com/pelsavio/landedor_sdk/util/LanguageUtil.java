/*
 * Derives a context whose resources resolve in a chosen language, leaving the passed context's own
 * configuration untouched.
 */
package com.pelsavio.landedor_sdk.util;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

public final class LanguageUtil {
    private LanguageUtil() {
    }

    /** A context whose resources use the given language code (e.g. "JA"). */
    public static Context attachBaseContext(Context context, String language) {
        // Lowercased so "JA" becomes the locale "ja"; a null language throws here.
        Locale locale = new Locale(language.toLowerCase(Locale.ROOT));
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(locale);
        return context.createConfigurationContext(config);
    }
}
