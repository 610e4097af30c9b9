package oa;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/** Storage locations and small string helpers for the data collector. */
public final class StorageUtil {
    private StorageUtil() {
    }

    /**
     * The app's directory on external storage for collected data, or null when the storage is not
     * mounted.
     */
    public static String getSdcardDir(Context context) {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return null;
        }
        File dir = context.getExternalFilesDir(null);
        return dir == null ? null : dir.getAbsolutePath();
    }

    /** a followed by b; a null part counts as empty. */
    public static String concat(String a, String b) {
        return (a == null ? "" : a) + (b == null ? "" : b);
    }
}
