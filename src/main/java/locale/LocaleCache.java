package locale;

import android.content.Context;

import com.pelsavio.tmmssuite.util.DeviceLocale;

import java.util.Locale;

import app.log.AppGlobals;

/** The locale the app's resources were last set to; reloaded when the device language changes. */
public final class LocaleCache {

    private static final LocaleCache instance = new LocaleCache();

    private volatile Locale locale = Locale.getDefault();

    private LocaleCache() {
    }

    public static LocaleCache getInstance() {
        return instance;
    }

    public Locale getLocale() {
        return locale;
    }

    /** Takes the device's current locale and sets the application's resources to it. */
    public void reload() {
        locale = Locale.getDefault();
        Context context = AppGlobals.appContext;
        if (context != null) {
            DeviceLocale.applyLocale(context);
        }
    }
}
