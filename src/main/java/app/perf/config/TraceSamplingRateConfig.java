/*
 * Gives SssHelper only a com.google.firebase.perf override key for the trace sampling rate;
 * everything else is inherited unchanged.
 */
package app.perf.config;

import app.sss.SssHelper;

public final class TraceSamplingRateConfig extends SssHelper {
  public static TraceSamplingRateConfig instance = null;

  public TraceSamplingRateConfig() {
  }

  @Override // app.sss.SssHelper
  public final String getOverrideValue() {
    return "com.google.firebase.perf.TraceSamplingRate";
  }
}
