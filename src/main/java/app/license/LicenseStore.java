/*
 * Process-wide MMKV store opened under its own ID, once, at class load.
 */
package app.license;

import com.tencent.mmkv.MMKV;

public abstract class LicenseStore {
   public static final MMKV store;

   static {
      store = MMKV.mmkvWithID("license_mmkv");
   }
}
