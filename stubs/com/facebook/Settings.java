// Stand-in for the Facebook SDK 3.x class com.facebook.Settings (that SDK line is not served here).
// Facebook's install-attribution service is an ad service and is not rebuilt: publishInstallAsync
// only records and logs that the install would have been published for the app id.
package com.facebook;

import android.content.Context;
import android.util.Log;

public final class Settings {
    private static volatile String publishedAppId;

    private Settings() {
    }

    public static void publishInstallAsync(Context context, String applicationId) {
        publishedAppId = applicationId;
        Log.i("FacebookSettings", "Install publishing is not available in this build (app id " + applicationId + ")");
    }

    public static String getPublishedAppId() {
        return publishedAppId;
    }
}
