package batterystats;

/**
 * Per-sipper usage counters of one battery-stats reading: times in the unit the stats report them,
 * traffic in packets and bytes. A new BatterySipper starts with all of them at 0.
 */
public final class WhitelistEntry {
    public long cpuTime;
    public long cpuForegroundTime;
    public long wakeLockTime;
    public long gpsTime;
    public long wifiRunningTime;
    public long wifiScanTime;
    public long bluetoothTime;
    public long cameraTime;
    public long flashlightTime;
    public long audioTime;
    public long videoTime;
    public long mobileRxPackets;
    public long mobileTxPackets;
    public long wifiRxPackets;
    public long wifiTxPackets;
    public long mobileRxBytes;
    public long mobileTxBytes;
}
