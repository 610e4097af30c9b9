/*
 * Holds only a log tag, built once by Logger2.makeTag at class load.
 */
package app.license;

import app.log.Logger2;

public abstract class LicenseLog {
   public static final String TAG;

   static {
      TAG = Logger2.makeTag(LicenseLog.class);
   }
}
