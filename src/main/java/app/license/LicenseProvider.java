package app.license;

import android.content.Context;

/** The app's license state, as the shared adapter of LicenseUtils answers it. */
public interface LicenseProvider {
    boolean isLicenseExpired();

    static LicenseProvider get(Context context) {
        return LicenseUtils.getLicenseAdapter(context);
    }
}
