/*
 * Holds the shared MMKV store with ID scan_recording, opened once when the class is first used.
 */
package app.devicescan;

import com.tencent.mmkv.MMKV;

public abstract class ScanRecordStore {
    public static final MMKV store = MMKV.mmkvWithID("scan_recording");

}
