/*
 * Holds shared static lock state: a pending TopPackageData, an enabled flag, and three constant
 * one-element arrays of package names.
 */
package app.lock3;

import app.task4.TopPackageData;

public abstract class LockExemptions {
    public static TopPackageData pendingLock;
    public static boolean enabled;

    public static final String[] systemUiPackages = new String[]{"com.android.systemui"};

    public static final String[] googleSearchPackages = new String[]{"com.google.android.googlequicksearchbox"};

    public static final String[] messengerPackages = new String[]{"com.facebook.orca"};
}
