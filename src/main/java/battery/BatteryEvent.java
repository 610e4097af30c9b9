package battery;

/** The last low-battery report for one threshold: its event code and when it was sent (epoch milliseconds). */
public final class BatteryEvent {
    public final String code;
    public final long timeMillis;

    public BatteryEvent(String code, long timeMillis) {
        this.code = code;
        this.timeMillis = timeMillis;
    }
}
