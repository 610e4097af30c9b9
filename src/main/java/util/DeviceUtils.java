package util;

import android.os.Build;

/** Facts about the device that change what the feature cards ask for. */
public final class DeviceUtils {
    private DeviceUtils() {
    }

    /**
     * Xiaomi's system keeps its own switch for windows shown from the background, which the overlay
     * permission check cannot see, so on these devices the cards also ask for usage access.
     */
    public static boolean isRestrictedDevice() {
        return "xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
