/*
 * Shared MMKV store opened under the ID first_time_install_kv.
 */
package app.util;

import com.tencent.mmkv.MMKV;

public abstract class FirstInstallStore {
    public static final MMKV firstInstallKv = MMKV.mmkvWithID("first_time_install_kv");
}
