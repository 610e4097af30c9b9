package app.battery.estimate;

/**
 * Battery levels (percent) and durations (seconds) that drive the low-battery and full-charge
 * alerts, with the timestamps and counters of the current charge cycle.
 */
public final class BatteryThresholds {
    public long startTime;
    public long endTime;
    public int lowLevel;
    public int alertLevel;
    public long maxDuration;
    public long minDuration;
    public int fullLevel;
    public int startLevel;
    public long chargeStartTime;
    public long chargeEndTime;
    public long fullTime;
    public long lastAlertTime;
    public long lastUpdateTime;
    public long elapsedTime;
    public int alertCount;
    public int sampleCount;
    public boolean lowAlerted;
    public boolean fullAlerted;
}
