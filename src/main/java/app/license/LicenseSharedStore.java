/*
 * Process-wide MMKV store, opened once at class load; getDeviceId caches the device id in it.
 */
package app.license;

import com.tencent.mmkv.MMKV;

public abstract class LicenseSharedStore {
   public static final MMKV sharedStore;

   static {
      sharedStore = MMKV.mmkvWithID("LICENSE_SHARED");
   }
}
