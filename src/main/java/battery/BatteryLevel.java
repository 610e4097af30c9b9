package battery;

/** The low-battery thresholds at which lost device protection reports the device's location. */
public enum BatteryLevel {
    FIVE_PERCENT,
    FIFTEEN_PERCENT
}
