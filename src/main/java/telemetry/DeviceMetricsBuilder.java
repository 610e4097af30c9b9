/*
 * Fills in a DeviceSnapshot message one field at a time. Every method other than the constructor
 * calls the inherited copyOnWrite, casts the builder's instance to DeviceSnapshot and passes its
 * argument to one static DeviceSnapshot method, so all state lives in that single inherited
 * instance. Most targets are set methods taking long, double, boolean or String values; the rest
 * are add methods that receive a BootTime, PlugEvent, ConnectionInfo or single long. Because no
 * method reads or checks another field, calls may come in any order.
 */
package telemetry;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;

public final class DeviceMetricsBuilder extends GeneratedMessageLite.Builder implements MessageLiteOrBuilder {
    /**
     * copyOnWrite has to run before the write: the protobuf-lite base replaces a shared default or
     * already built instance with a mutable copy, so skipping it would alter messages that other
     * code holds.
     */
    public final void setMobileTcpBytesSent(long value) {
        this.copyOnWrite();
        // The cast throws ClassCastException if the constructor was handed a default instance of
        // another message type.
        DeviceSnapshot.setMobileTcpBytesSent((DeviceSnapshot)this.instance, value);
    }

    public final void setMobileTxBytes(long value) {
        this.copyOnWrite();
        DeviceSnapshot.setMobileTxBytes((DeviceSnapshot)this.instance, value);
    }

    public final void setPhoneOnTime(long value) {
        this.copyOnWrite();
        DeviceSnapshot.setPhoneOnTime((DeviceSnapshot)this.instance, value);
    }

    public final void setPhoneSignalScanningTime(long value) {
        this.copyOnWrite();
        DeviceSnapshot.setPhoneSignalScanningTime((DeviceSnapshot)this.instance, value);
    }

    public final void setRadioDataUptime(long value) {
        this.copyOnWrite();
        DeviceSnapshot.setRadioDataUptime((DeviceSnapshot)this.instance, value);
    }

    public final void setScreenOnTime(long value) {
        this.copyOnWrite();
        DeviceSnapshot.setScreenOnTime((DeviceSnapshot)this.instance, value);
    }

    public final void setTimeSinceBoot(long value) {
        this.copyOnWrite();
        DeviceSnapshot.setTimeSinceBoot((DeviceSnapshot)this.instance, value);
    }

    public final void setTotalPhoneDataConnectionTime(long value) {
        this.copyOnWrite();
        DeviceSnapshot.setTotalPhoneDataConnectionTime((DeviceSnapshot)this.instance, value);
    }

    public final void setTotalRxBytes(long value) {
        this.copyOnWrite();
        DeviceSnapshot.setTotalRxBytes((DeviceSnapshot)this.instance, value);
    }

    /**
     * Storage totals and the available-space setters further down are independent fields; nothing
     * here checks that available stays at or below total.
     */
    public final void setTotalSpaceExternal(long value) {
        this.copyOnWrite();
        DeviceSnapshot.setTotalSpaceExternal((DeviceSnapshot)this.instance, value);
    }

    public final void setTotalSpaceInternal(long value) {
        this.copyOnWrite();
        DeviceSnapshot.setTotalSpaceInternal((DeviceSnapshot)this.instance, value);
    }

    public final void setTotalTcpBytesReceived(long value) {
        this.copyOnWrite();
        DeviceSnapshot.setTotalTcpBytesReceived((DeviceSnapshot)this.instance, value);
    }

    public final void setTotalTcpBytesSent(long value) {
        this.copyOnWrite();
        DeviceSnapshot.setTotalTcpBytesSent((DeviceSnapshot)this.instance, value);
    }

    public final void setTotalTxBytes(long value) {
        this.copyOnWrite();
        DeviceSnapshot.setTotalTxBytes((DeviceSnapshot)this.instance, value);
    }

    public final void setWifiOnTime(long value) {
        this.copyOnWrite();
        DeviceSnapshot.setWifiOnTime((DeviceSnapshot)this.instance, value);
    }

    public final void setWifiRunningTime(long value) {
        this.copyOnWrite();
        DeviceSnapshot.setWifiRunningTime((DeviceSnapshot)this.instance, value);
    }

    /**
     * The BootTime goes to DeviceSnapshot.addBootTimestamp, not to a setter of matching name; two
     * calls make two add calls.
     */
    public final void setProcessInfo(BootTime processInfo) {
        this.copyOnWrite();
        DeviceSnapshot.addBootTimestamp((DeviceSnapshot)this.instance, processInfo);
    }

    /**
     * Hands the PlugEvent, with whatever plug type and timestamp bits it has set, to
     * DeviceSnapshot.addChargingTime.
     */
    public final void setPlugEvent(PlugEvent plugEvent) {
        this.copyOnWrite();
        DeviceSnapshot.addChargingTime((DeviceSnapshot)this.instance, plugEvent);
    }

    /**
     * Each call forwards one long to DeviceSnapshot.addPhoneSignalStrengthTimes, so three calls
     * make three add calls in call order.
     */
    public final void addPhoneSignalStrengthTimes(long value) {
        this.copyOnWrite();
        DeviceSnapshot.addPhoneSignalStrengthTimes((DeviceSnapshot)this.instance, value);
    }

    /**
     * Same one-value-per-call pattern as addPhoneSignalStrengthTimes, targeting
     * DeviceSnapshot.addScreenBrightnessTimes.
     */
    public final void addScreenBrightnessTimes(long value) {
        this.copyOnWrite();
        DeviceSnapshot.addScreenBrightnessTimes((DeviceSnapshot)this.instance, value);
    }

    /**
     * The ConnectionInfo is forwarded to DeviceSnapshot.addWifiMacAddress.
     */
    public final void setNetworkInfo(ConnectionInfo networkInfo) {
        this.copyOnWrite();
        DeviceSnapshot.addWifiMacAddress((DeviceSnapshot)this.instance, networkInfo);
    }

    public final void setAvailableMemory(long value) {
        this.copyOnWrite();
        DeviceSnapshot.setAvailableMemory((DeviceSnapshot)this.instance, value);
    }

    public final void setAvailableSpaceExternal(long value) {
        this.copyOnWrite();
        DeviceSnapshot.setAvailableSpaceExternal((DeviceSnapshot)this.instance, value);
    }

    public final void setAvailableSpaceInternal(long value) {
        this.copyOnWrite();
        DeviceSnapshot.setAvailableSpaceInternal((DeviceSnapshot)this.instance, value);
    }

    public final void setBluetoothOnTime(long value) {
        this.copyOnWrite();
        DeviceSnapshot.setBluetoothOnTime((DeviceSnapshot)this.instance, value);
    }

    public final void setBluetoothPingCount(long value) {
        this.copyOnWrite();
        DeviceSnapshot.setBluetoothPingCount((DeviceSnapshot)this.instance, value);
    }

    /**
     * Power values are doubles, unlike the long counters and times around them, and pass through
     * unconverted.
     */
    public final void setConsumedBluetoothPower(double value) {
        this.copyOnWrite();
        DeviceSnapshot.setConsumedBluetoothPower((DeviceSnapshot)this.instance, value);
    }

    public final void setConsumedScreenPower(double value) {
        this.copyOnWrite();
        DeviceSnapshot.setConsumedScreenPower((DeviceSnapshot)this.instance, value);
    }

    public final void setConsumedTotalPower(double value) {
        this.copyOnWrite();
        DeviceSnapshot.setConsumedTotalPower((DeviceSnapshot)this.instance, value);
    }

    public final void setConsumedWifiPower(double value) {
        this.copyOnWrite();
        DeviceSnapshot.setConsumedWifiPower((DeviceSnapshot)this.instance, value);
    }

    /**
     * The flag reaches DeviceSnapshot.setLowMemory.
     */
    public final void setMetricFlag(boolean metricFlag) {
        this.copyOnWrite();
        DeviceSnapshot.setLowMemory((DeviceSnapshot)this.instance, metricFlag);
    }

    /**
     * No null check happens here; a null String goes straight to DeviceSnapshot.setMacAddress,
     * which decides what follows.
     */
    public final void setMacAddress(String value) {
        this.copyOnWrite();
        DeviceSnapshot.setMacAddress((DeviceSnapshot)this.instance, value);
    }

    public final void setMacOrgUniqId(String value) {
        this.copyOnWrite();
        DeviceSnapshot.setMacOrgUniqId((DeviceSnapshot)this.instance, value);
    }

    public final void setMobileRxBytes(long value) {
        this.copyOnWrite();
        DeviceSnapshot.setMobileRxBytes((DeviceSnapshot)this.instance, value);
    }

    public final void setMobileTcpBytesReceived(long value) {
        this.copyOnWrite();
        DeviceSnapshot.setMobileTcpBytesReceived((DeviceSnapshot)this.instance, value);
    }

    /**
     * The argument must be the DeviceSnapshot default instance, because every method casts the
     * inherited instance to DeviceSnapshot; the protobuf-lite base derives the builder's working
     * instance from it.
     */
    public DeviceMetricsBuilder(GeneratedMessageLite defaultInstance) {
        super(defaultInstance);
    }
}
