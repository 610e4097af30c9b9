/*
 * Gives SssHelper two keys for the session sampling rate: sessions_sampling_percentage as the
 * default value and a com.google.firebase.perf key as the override value.
 */
package app.perf.config;

import app.sss.SssHelper;

public final class SessionSamplingRateConfig extends SssHelper {
  public static SessionSamplingRateConfig instance = null;

  public SessionSamplingRateConfig() {
  }

  @Override // app.sss.SssHelper
  public final String getDefaultValue() {
    return "sessions_sampling_percentage";
  }

  @Override // app.sss.SssHelper
  public final String getOverrideValue() {
    return "com.google.firebase.perf.SessionSamplingRate";
  }
}
