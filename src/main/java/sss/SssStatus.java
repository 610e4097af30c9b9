package sss;

import com.tencent.mmkv.MMKV;

import app.prefs.PrefsHolder;
import app.sss.FeatureFlags;

/**
 * The security-subscription (SSS) state the main screen reads: whether the license is an SSS one,
 * the store of its pending messages and tips, and the identity-protection setup status stored by
 * the ids status check (0 not checked).
 */
public final class SssStatus {

    public static final MMKV prefs = SssMessageStore.mmkv;

    private SssStatus() {
    }

    public static boolean isSss() {
        return FeatureFlags.isSssEnabled();
    }

    public static int getIdsSetupStatus() {
        return PrefsHolder.prefs.getInt("ids_setup_status", 0);
    }
}
