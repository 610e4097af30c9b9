/*
 * Abstract base record for an installed app's names, version, flag bits, icon, sizes, enabled
 * state and installer, with a system-app test and a debug string that subclasses extend.
 */
package app.info;

import app.log.Logger2;

import android.graphics.drawable.Drawable;

public abstract class BaseAppInfo {
  public String appName;
  public String pkgName;
  public String versionName;
  public int flags;
  public Drawable icon;
  public boolean isUpdated;
  public long cacheSize;
  public long codeSize;
  public long dataSize;
  public boolean enabled;
  public String installer;

  /**
   * True only when bit 0x800000 is set and bit 0x1000000 is clear, so flags 0x800000 gives true
   * and 0x1800000 gives false.
   */
  public final boolean isSystemApp() {
    boolean isSysApp = (flags & 0x800000) > 0;
    boolean isSysUpd = (flags & 0x1000000) > 0;
    return isSysApp && !isSysUpd;
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("appName:").append(appName)
        .append(", pkgName:").append(pkgName)
        .append(", versionName:").append(versionName)
        .append(", flags:").append(Integer.toHexString(flags))
        .append(", appAllSize:").append(Logger2.formatSize(0L))
        .append(", installer: ").append(installer);
    return sb.toString();
  }
}
