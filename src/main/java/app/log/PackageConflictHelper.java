package app.log;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Resolves a conflict with another of the vendor's security apps installed beside this one: the
 * system asks the user to uninstall the other app.
 */
public final class PackageConflictHelper {

    private PackageConflictHelper() {
    }

    public static void resolveConflict(Activity activity, String conflictingPackage) {
        if (TextUtils.isEmpty(conflictingPackage)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + conflictingPackage));
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger2.error("PackageConflict", "no uninstaller for " + conflictingPackage);
        }
    }
}
