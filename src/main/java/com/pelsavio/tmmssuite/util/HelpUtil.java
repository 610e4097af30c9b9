/*
 * Builds the help address with SupportUrlResolver from a target and a page id, then hands it to a
 * browser as a VIEW intent; openHelp and openHelpLink both pass the target Full.
 */
package com.pelsavio.tmmssuite.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import support.SupportUrlResolver;

/** Opens a help page of the vendor's support site in the browser, by topic and page id. */
public final class HelpUtil {
    private static final String TAG = "HelpUtil";

    private HelpUtil() {
    }

    public static void showHelp(Context context, String target, String funId) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(SupportUrlResolver.resolve(context, target, funId)));
        // Limits the intent to activities that can be opened from a link, such as browsers.
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Without a browser the request does nothing beyond this log line.
            Log.e(TAG, "no browser could be opened for help " + funId);
        }
    }

    public static void openHelp(Context context, String funId) {
        showHelp(context, "Full", funId);
    }

    public static void openHelpLink(Context context, String funId) {
        showHelp(context, "Full", funId);
    }
}
