package status;

import prefs.AppPreferences;

/** The state of Wi-Fi protection as the Wi-Fi card reads it, from the stored Wi-Fi settings. */
public final class StatusCenter {

    /** A restricted install covers only some networks, so an unprotected one is shown as at risk. */
    public static boolean isRestricted() {
        return AppPreferences.isRestricted();
    }

    /** Without the full version, protection is limited and a trusted network still needs it switched on. */
    public static boolean isLimited() {
        return !AppPreferences.isFullVersion();
    }
}
