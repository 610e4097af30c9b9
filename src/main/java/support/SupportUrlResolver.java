/*
 * Builds help and support page addresses from one fixed base. It appends the topic, the page and
 * the device's first locale as query parameters. The other four public methods only forward their
 * arguments to resolve, so each returns the same string for the same input.
 */
package support;

import android.content.Context;
import android.net.Uri;

import java.util.Locale;

/** Help and support pages on the vendor's redirect server, by topic (Target) and page (FunID). */
public final class SupportUrlResolver {

    private static final String BASE = "https://gr.vendor.example/GREntry/NonPayment";

    private SupportUrlResolver() {
    }

    public static String resolve(Context context, String target, String funId) {
        // Only the first entry of the configured locale list counts, so a device set to French for
        // Canada yields Locale=fr-CA.
        Locale locale = context.getResources().getConfiguration().getLocales().get(0);
        // Uri.Builder encodes each value, so spaces or ampersands in target or funId stay inside
        // their own parameter.
        return Uri.parse(BASE).buildUpon()
                .appendQueryParameter("Target", target)
                .appendQueryParameter("FunID", funId)
                .appendQueryParameter("Locale", locale.getLanguage() + "-" + locale.getCountry())
                .build()
                .toString();
    }

    public static String resolveUrl(Context context, String target, String funId) {
        return resolve(context, target, funId);
    }

    public static String getSupportUrl(Context context, String target, String funId) {
        return resolve(context, target, funId);
    }

    public static String buildUrl(Context context, String target, String funId) {
        return resolve(context, target, funId);
    }

    public static String getUrl(Context context, String target, String funId) {
        return resolve(context, target, funId);
    }
}
