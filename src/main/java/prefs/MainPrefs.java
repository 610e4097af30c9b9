package prefs;

import android.os.Build;

import com.tencent.mmkv.MMKV;

import app.prefs.PrefsHolder;

/** The main screen's settings: the app's default store and the two checks that its cards make on it. */
public final class MainPrefs {
    public static final MMKV store = PrefsHolder.store;

    private MainPrefs() {
    }

    /** The overlay permission is a runtime grant from Android 6 on, so only there can the cards need to ask for it. */
    public static boolean needsPermissionNotice() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /** Whether the snoop camera of lost device protection is switched on. */
    public static boolean isCameraOn() {
        return PrefsHolder.isSnoopCameraOn();
    }
}
