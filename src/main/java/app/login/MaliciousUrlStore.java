/*
 * Holds the shared MMKV store with ID malicious_url_settings, opened when the class is first used.
 */
package app.login;

import com.tencent.mmkv.MMKV;

public abstract class MaliciousUrlStore {

    public static final MMKV store = MMKV.mmkvWithID("malicious_url_settings");

}
