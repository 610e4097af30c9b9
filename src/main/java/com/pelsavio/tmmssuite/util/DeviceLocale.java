package com.pelsavio.tmmssuite.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.widget.TextView;

import java.util.Locale;

/**
 * The device's language and build: the locale the screens use, plural texts and the
 * "N risks found" text split around its number.
 */
public final class DeviceLocale {

    private DeviceLocale() {
    }

    public static Locale getLocale(Context context) {
        return context.getResources().getConfiguration().getLocales().get(0);
    }

    /** Sets the resources of the context to the device's current locale. */
    @SuppressWarnings("deprecation")
    public static void applyLocale(Context context) {
        Resources res = context.getResources();
        Configuration config = new Configuration(res.getConfiguration());
        config.setLocale(Locale.getDefault());
        res.updateConfiguration(config, res.getDisplayMetrics());
    }

    public static void apply(Context context) {
        applyLocale(context);
    }

    public static void initLocale(Context context) {
        applyLocale(context);
    }

    public static boolean isDevice(String manufacturer, String model) {
        return manufacturer.equalsIgnoreCase(Build.MANUFACTURER) && model.equalsIgnoreCase(Build.MODEL);
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getPluralString(Context context, int singularRes, int pluralRes, int count) {
        return context.getString(count == 1 ? singularRes : pluralRes, count);
    }

    /**
     * Shows text before the number, the number and the text after it in three views; without the
     * number in the text, all of it goes in the last view.
     */
    public static void setRiskFoundText(Context context, TextView before, TextView number, TextView after,
            String text, int count) {
        String num = String.valueOf(count);
        int at = text.indexOf(num);
        if (at < 0) {
            before.setText("");
            number.setText(num);
            after.setText(text);
            return;
        }
        before.setText(text.substring(0, at).trim());
        number.setText(num);
        after.setText(text.substring(at + num.length()).trim());
    }
}
