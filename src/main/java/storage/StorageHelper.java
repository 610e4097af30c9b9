package storage;

import android.content.Context;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.util.Log;

/**
 * Deletes files on removable storage through the tree URI the user granted (Storage Access
 * Framework), for paths the app cannot delete directly.
 */
public final class StorageHelper {
    private static final String TAG = "StorageHelper";

    private StorageHelper() {
    }

    /**
     * Deletes path through treeUri. The tree's document id names the volume and folder it covers,
     * e.g. "1234-ABCD:" for the whole card; path must lie on that volume, e.g.
     * "/storage/1234-ABCD/Download/a.apk". Returns false when the path is outside the grant or the
     * provider refuses.
     */
    public static boolean deleteFile(Context context, Uri treeUri, String path) {
        if (context == null || treeUri == null || path == null) {
            return false;
        }
        try {
            String treeId = DocumentsContract.getTreeDocumentId(treeUri);
            int colon = treeId.indexOf(':');
            if (colon < 0) {
                return false;
            }
            String volume = treeId.substring(0, colon);
            String treeDir = treeId.substring(colon + 1);
            String volumeRoot = "/storage/" + volume + "/";
            if (!path.startsWith(volumeRoot)) {
                return false;
            }
            String relative = path.substring(volumeRoot.length());
            if (!treeDir.isEmpty() && !relative.equals(treeDir) && !relative.startsWith(treeDir + "/")) {
                return false;
            }
            Uri documentUri = DocumentsContract.buildDocumentUriUsingTree(treeUri, volume + ":" + relative);
            return DocumentsContract.deleteDocument(context.getContentResolver(), documentUri);
        } catch (Exception e) {
            Log.w(TAG, "delete through tree uri failed: " + e);
            return false;
        }
    }
}
