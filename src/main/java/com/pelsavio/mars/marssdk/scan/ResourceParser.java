/*
 * Turns resource ids into text using only the framework resources from Resources.getSystem, so ids
 * from an app's own package are not found.
 */
package com.pelsavio.mars.marssdk.scan;

import android.content.res.Resources;
import android.util.TypedValue;

/**
 * Parse Android Resource Id to readable string.
 *
 */
public class ResourceParser {
    private static final String TAG                = "ResourceParser";
    private static Resources    systemRes          = Resources.getSystem();

    /**
     * Returns the full name such as android:string/ok; an id not found falls back to bare hex, so
     * 0x7f010001 gives 7f010001, and any other failure gives null.
     */
    public static String getResourceName(int id) {
        String str = null;
        try {
            str = systemRes.getResourceName(id);
        } catch (Resources.NotFoundException e) {
            str = String.format("%x", id);
        } catch (Exception unknown) {
            // other failures yield null
        }
        return str;
    }

    public static String getResourceValue(int id) {
        String strValue = null;
        TypedValue value = new TypedValue();
        try {
            systemRes.getValue(id, value, true);
            if (value.string != null)
                strValue = value.string.toString();
        } catch (Resources.NotFoundException e) {
            strValue = String.format("@%x", id);
        } catch (Exception unknown) {
            // other failures yield null
        }
        return strValue;
    }
}
