/*
 * Wraps the ContextCompat permission check. hasPermission compares its result with
 * PERMISSION_GRANTED, and hasNearbyPermission adds a check on the platform version.
 */
package permission;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

/** Runtime permission checks of the Wi-Fi checker (location, and nearby devices from Android 12). */
public final class PermissionHelper {

    private PermissionHelper() {
    }

    public static int checkSelfPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission);
    }

    public static boolean hasPermission(Context context, String permission) {
        return checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasNearbyPermission(Context context) {
        // Below API level S the grant is not checked and true is returned. From S on, the runtime
        // grant of the nearby Wi-Fi devices permission decides.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.S
                || hasPermission(context, Manifest.permission.NEARBY_WIFI_DEVICES);
    }
}
