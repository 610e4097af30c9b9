package com.pelsavio.tmmssuite.util;

import android.text.TextUtils;

import java.util.Locale;

/** Region codes for the region-specific legal pages. */
public final class RegionUrlUtil {
    private RegionUrlUtil() {
    }

    /** The upper-case country of the locale, such as "US"; "US" when the locale has none. */
    public static String getEulaRegion(Locale locale) {
        String country = locale == null ? null : locale.getCountry();
        return TextUtils.isEmpty(country) ? "US" : country.toUpperCase(Locale.US);
    }
}
