/*
 * Static helpers that ask the SDK's LandeDorManager whether its entry should show and that set the
 * SDK's working and backup log paths.
 */
package landedor;

import android.util.Log;

import com.pelsavio.landedor_sdk.VersionInfo;
import com.pelsavio.landedor_sdk.manager.LandeDorManager;
import com.pelsavio.landedor_sdk.tmms.TmmsInteractor;

import cache.BoundedCache;
import policy.Policy;

public abstract class LandeDorUtil {
    public static final String TAG = "LandeDorUtil";
    public static EntryShowListener landedorCallback;

    public static BoundedCache logCallback;
    public static Policy primaryPolicy;
    public static Policy secondaryPolicy;
    public static final String fullVersion = VersionInfo.getFullVerString();
    public static final LandeDorInteractHandlerImpl sharedState = new LandeDorInteractHandlerImpl();

    public static void checkEntryShow(final EntryShowListener listener) {
        // The listener is stored before the SDK call, replacing any earlier one, and it stays set
        // even when the call fails.
        landedorCallback = listener;
        try {
            LandeDorManager.getInstance().checkLandedorEntryShow();
        } catch (Error | Exception error) {
            Log.e("LandeDorUtil", "checkLandedorEntryShow error", error);
        }
    }

    /**
     * Logs both paths, then passes zipPath as the working log path and bakPath as the backup log
     * path; neither value is checked.
     */
    public static void setLogPath(String zipPath, String bakPath) {
        Log.d("LandeDorUtil","setLogPath: zipPath:" + zipPath + ",bakPath:" + bakPath);
        TmmsInteractor.setWorkingLogPath(zipPath);
        TmmsInteractor.setBackupLogPath(bakPath);
    }
}
