/*
 * Gives SssHelper only a com.google.firebase.perf override key for the foreground trace event
 * count; everything else is inherited unchanged.
 */
package app.perf.config;

import app.sss.SssHelper;

public final class TraceEventCountForegroundConfig extends SssHelper {
  public static TraceEventCountForegroundConfig instance = null;

  public TraceEventCountForegroundConfig() {
  }

  @Override // app.sss.SssHelper
  public final String getOverrideValue() {
    return "com.google.firebase.perf.TraceEventCountForeground";
  }
}
