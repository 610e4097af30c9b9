/*
 * Gives SssHelper two keys for the foreground memory capture interval:
 * sessions_memory_capture_frequency_fg_ms as the default value and a com.google.firebase.perf key
 * as the override value.
 */
package app.perf.config;

import app.sss.SssHelper;

public final class SessionMemoryFgFrequencyConfig extends SssHelper {
  public static SessionMemoryFgFrequencyConfig instance = null;

  public SessionMemoryFgFrequencyConfig() {
  }

  @Override // app.sss.SssHelper
  public final String getDefaultValue() {
    return "sessions_memory_capture_frequency_fg_ms";
  }

  @Override // app.sss.SssHelper
  public final String getOverrideValue() {
    return "com.google.firebase.perf.SessionsMemoryCaptureFrequencyForegroundMs";
  }
}
