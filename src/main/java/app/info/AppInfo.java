/*
 * Describes one APK file and the app inside it: file path, size, time, install state, names,
 * version, icon and system flag, plus checked and selected flags for list UI and two shared static
 * icons. toString builds a one-line debug string and formats size and time through Logger2.
 */
package app.info;

import app.log.Logger2;

import android.graphics.drawable.Drawable;

import app.log.Logger2;

public final class AppInfo {
  
  public String filePath;
  public long apkSize;
  public long apkTime;
  public int installState;
  public String appName;
  public String pkgName;
  public int versionCode;
  public String versionName;
  public Drawable icon;

  public boolean isSystem;

  public String searchKey;

  public boolean checked = false;

  public boolean selected = false;

  public static Drawable placeholderIcon;

  public static Drawable fallbackIcon;

  @Override
  public final String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("file:").append(filePath)
        .append(", appName:").append(appName)
        .append(", pkgName:").append(pkgName)
        .append(", install:");
    // Install states 1 to 4 print their names, and any other value, including the default 0,
    // prints "null".
    switch (installState) {
      case 1:
        sb.append("INSTALLED");
        break;
      case 2:
        sb.append("UNINSTALLED");
        break;
      case 3:
        sb.append("INSTALLED_UPDATE");
        break;
      case 4:
        sb.append("INSTALLED_OLDER");
        break;
      default:
        sb.append("null");
        break;
    }
    sb.append(", versionCode:").append(versionCode)
        .append(", versionName:").append(versionName)
        .append(", apkSize:").append(Logger2.formatSize(apkSize))
        .append(", apkTime:").append(Logger2.formatTime(apkTime));
    return sb.toString();
  }
}
