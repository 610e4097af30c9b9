/*
 * Gives SssHelper only a com.google.firebase.perf override key for the background trace event
 * count; everything else is inherited unchanged.
 */
package app.perf.config;

import app.sss.SssHelper;

public final class TraceEventCountBackgroundConfig extends SssHelper {
  public static TraceEventCountBackgroundConfig instance = null;

  public TraceEventCountBackgroundConfig() {
  }

  @Override // app.sss.SssHelper
  public final String getOverrideValue() {
    return "com.google.firebase.perf.TraceEventCountBackground";
  }
}
