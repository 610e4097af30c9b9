/*
 * Gives SssHelper two keys for the background memory capture interval:
 * sessions_memory_capture_frequency_bg_ms as the default value and a com.google.firebase.perf key
 * as the override value.
 */
package app.perf.config;

import app.sss.SssHelper;

public final class SessionMemoryBgFrequencyConfig extends SssHelper {
  public static SessionMemoryBgFrequencyConfig instance = null;

  public SessionMemoryBgFrequencyConfig() {
  }

  @Override // app.sss.SssHelper
  public final String getDefaultValue() {
    return "sessions_memory_capture_frequency_bg_ms";
  }

  @Override // app.sss.SssHelper
  public final String getOverrideValue() {
    return "com.google.firebase.perf.SessionsMemoryCaptureFrequencyBackgroundMs";
  }
}
