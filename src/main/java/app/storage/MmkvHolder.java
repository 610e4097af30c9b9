package app.storage;

import com.tencent.mmkv.MMKV;

/** The app's default MMKV store, shared by the main screen's handlers. */
public final class MmkvHolder {
    public static final MMKV mmkv = MMKV.defaultMMKV();

    private MmkvHolder() {
    }
}
