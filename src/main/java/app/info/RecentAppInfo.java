package app.info;

import android.text.format.DateUtils;

import app.log.Logger2;

public final class RecentAppInfo extends BaseAppInfo {
  public long lastUsedTime;
  public int frequency;
  public long installTime;

  /**
   * 1 - Never or unknown. 2 - Rarely, 30 days or more. 3 - Sometimes, 7 to 30 days. 4 - Often, less than 7 days.
   *
   * @param lastUsedTime app last used time
   */
  public static int frequencyLevel(long lastUsedTime) {
    // Zero or negative means no usage time is known.
    if (lastUsedTime <= 0) {
      // Time unknown
      return 1;
    }
    long now = System.currentTimeMillis();
    long delta = now - lastUsedTime;
    // Both limits are inclusive: exactly 7 days gives 3 and exactly 30 gives 2. Used 10 days ago
    // gives 3. A time in the future makes delta negative and gives 4.
    if (delta >= DateUtils.DAY_IN_MILLIS * 30) {
      // >= 30 days
      return 2;
    } else if (delta >= DateUtils.DAY_IN_MILLIS * 7) {
      // >= 7 days
      return 3;
    }
    // last one week
    return 4;
  }

  @Override
  public final String toString() {
    // Overwrites the frequency field as a side effect, using the current clock.
    frequency = frequencyLevel(lastUsedTime);
    String freqDesc;
    switch (frequency) {
      case 1:
        freqDesc = "Never";
        break;
      case 2:
        freqDesc = "Rarely";
        break;
      case 3:
        freqDesc = "Sometimes";
        break;
      case 4:
        freqDesc = "Often";
        break;
      default:
        // frequencyLevel returns only 1 to 4, so this is not reached; if it were, throw null
        // raises NullPointerException.
        throw null;
    }
    return super.toString()
        + ", recentlyUsedTime:" + Logger2.formatTime(lastUsedTime)
        + ", freq:" + freqDesc;
  }
}
