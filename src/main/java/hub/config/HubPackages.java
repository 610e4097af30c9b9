/*
 * Holds two package names. At class initialization the defaults are replaced once by the
 * IDProtection pair when HubFeatureFlags.isIncludingIdp is true, and the flag and pwmPackageJp are
 * then logged.
 */
package hub.config;

import app.log.Logger2;

public abstract class HubPackages {
    public static String pwmPackage = "com.pelsavio.directpass.phone";
    public static String pwmPackageJp = "com.pelsavio.directpass.phone.jp";

    static {
        if (HubFeatureFlags.isIncludingIdp()) {
            pwmPackageJp = "com.pelsavio.mobile.IDProtection.jp";
            pwmPackage = "com.pelsavio.mobile.IDProtection";
        }

        Logger2.log("hub", "isIncludingIdp " + HubFeatureFlags.isIncludingIdp());
        Logger2.log("hub", "PWM_PKG_JP ".concat(pwmPackageJp));
    }

}
