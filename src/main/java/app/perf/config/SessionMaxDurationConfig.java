/*
 * Gives SssHelper two keys for the maximum session length: sessions_max_length_minutes as the
 * default value and a com.google.firebase.perf key as the override value.
 */
package app.perf.config;

import app.sss.SssHelper;

public final class SessionMaxDurationConfig extends SssHelper {
  public static SessionMaxDurationConfig instance = null;

  public SessionMaxDurationConfig() {
  }

  @Override // app.sss.SssHelper
  public final String getDefaultValue() {
    return "sessions_max_length_minutes";
  }

  @Override // app.sss.SssHelper
  public final String getOverrideValue() {
    return "com.google.firebase.perf.SessionsMaxDurationMinutes";
  }
}
