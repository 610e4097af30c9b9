/*
 * Fills in the fields of an AppUsageStats message through a protobuf lite builder. Each setter
 * first calls copyOnWrite, so it works on a private mutable instance, and then passes that
 * instance and the value to a static AppUsageStats setter that stores it. The only state is the
 * base class's instance field, and the setters can be called in any order before build(). Every
 * setter returns void, so calls cannot be chained.
 */
package telemetry;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;

/**
 * The raw GeneratedMessageLite.Builder type does not tie this builder to AppUsageStats at compile
 * time. The casts in each setter are what enforce that link.
 */
public final class AppStatsRecordBuilder
        extends GeneratedMessageLite.Builder implements MessageLiteOrBuilder {
    /**
     * defaultInstance must be an AppUsageStats. Any other message type passes this constructor,
     * but the first setter then fails with a ClassCastException at its cast.
     */
    public AppStatsRecordBuilder(GeneratedMessageLite defaultInstance) {
        super(defaultInstance);
    }

    public final void setPackageName(String value) {
        // This must come before the store. copyOnWrite replaces a message that build() has already
        // returned with a fresh copy, so the write does not change that earlier result or the
        // shared default instance.
        copyOnWrite();
        // The string goes straight to the delegate. Any null check is left to AppUsageStats, and
        // it runs after the copy has already been made.
        AppUsageStats.setPackageName((AppUsageStats) this.instance, value);
    }

    /**
     * Every sensor setter from here through setSensorUncalibratedRotationVectorTime repeats this
     * copy-then-delegate pattern with a long value. They differ only in which AppUsageStats setter
     * they reach.
     */
    public final void setSensorAccelerometerTime(long value) {
        copyOnWrite();
        AppUsageStats.setSensorAccelerometerTime((AppUsageStats) this.instance, value);
    }

    public final void setSensorAmbientTemperatureTime(long value) {
        copyOnWrite();
        AppUsageStats.setSensorAmbientTemperatureTime((AppUsageStats) this.instance, value);
    }

    public final void setSensorGravityTime(long value) {
        copyOnWrite();
        AppUsageStats.setSensorGravityTime((AppUsageStats) this.instance, value);
    }

    public final void setSensorGyroscopeTime(long value) {
        copyOnWrite();
        AppUsageStats.setSensorGyroscopeTime((AppUsageStats) this.instance, value);
    }

    public final void setSensorLightTime(long value) {
        copyOnWrite();
        AppUsageStats.setSensorLightTime((AppUsageStats) this.instance, value);
    }

    public final void setSensorLinearAccelerationTime(long value) {
        copyOnWrite();
        AppUsageStats.setSensorLinearAccelerationTime((AppUsageStats) this.instance, value);
    }

    public final void setSensorMagneticFieldTime(long value) {
        copyOnWrite();
        AppUsageStats.setSensorMagneticFieldTime((AppUsageStats) this.instance, value);
    }

    public final void setSensorOrientationTime(long value) {
        copyOnWrite();
        AppUsageStats.setSensorOrientationTime((AppUsageStats) this.instance, value);
    }

    public final void setSensorPressureTime(long value) {
        copyOnWrite();
        AppUsageStats.setSensorPressureTime((AppUsageStats) this.instance, value);
    }

    public final void setSensorProximityTime(long value) {
        copyOnWrite();
        AppUsageStats.setSensorProximityTime((AppUsageStats) this.instance, value);
    }

    public final void setSensorRelativeHumidityTime(long value) {
        copyOnWrite();
        AppUsageStats.setSensorRelativeHumidityTime((AppUsageStats) this.instance, value);
    }

    public final void setSensorRotationVectorTime(long value) {
        copyOnWrite();
        AppUsageStats.setSensorRotationVectorTime((AppUsageStats) this.instance, value);
    }

    public final void setSensorSignificantMotionTime(long value) {
        copyOnWrite();
        AppUsageStats.setSensorSignificantMotionTime((AppUsageStats) this.instance, value);
    }

    public final void setSensorTemperatureTime(long value) {
        copyOnWrite();
        AppUsageStats.setSensorTemperatureTime((AppUsageStats) this.instance, value);
    }

    public final void setSensorUncalibratedGyroscopeTime(long value) {
        copyOnWrite();
        AppUsageStats.setSensorUncalibratedGyroscopeTime((AppUsageStats) this.instance, value);
    }

    public final void setSensorUncalibratedMagneticFieldTime(long value) {
        copyOnWrite();
        AppUsageStats.setSensorUncalibratedMagneticFieldTime((AppUsageStats) this.instance, value);
    }

    public final void setSensorUncalibratedRotationVectorTime(long value) {
        copyOnWrite();
        AppUsageStats.setSensorUncalibratedRotationVectorTime((AppUsageStats) this.instance, value);
    }

    /**
     * Byte counts are plain longs with no range check in this builder, so negative or wrapped
     * values reach AppUsageStats unchanged.
     */
    public final void setTotalRxBytes(long value) {
        copyOnWrite();
        AppUsageStats.setTotalRxBytes((AppUsageStats) this.instance, value);
    }

    /**
     * The total, application, cache and data sizes are separate setters. Nothing here derives the
     * total from the parts, so a caller wanting 10 + 5 + 3 = 18 must compute 18 and set it.
     */
    public final void setTotalSize(long value) {
        copyOnWrite();
        AppUsageStats.setTotalSize((AppUsageStats) this.instance, value);
    }

    public final void setTotalTxBytes(long value) {
        copyOnWrite();
        AppUsageStats.setTotalTxBytes((AppUsageStats) this.instance, value);
    }

    public final void setVersionName(String value) {
        copyOnWrite();
        AppUsageStats.setVersionName((AppUsageStats) this.instance, value);
    }

    /**
     * Unlike the scalar setters, this takes one ProcessStats element per call and forwards it as
     * is.
     */
    public final void addProcessInfos(ProcessStats value) {
        copyOnWrite();
        AppUsageStats.addProcessInfos((AppUsageStats) this.instance, value);
    }

    public final void setApplicationSize(long value) {
        copyOnWrite();
        AppUsageStats.setApplicationSize((AppUsageStats) this.instance, value);
    }

    public final void setCacheSize(long value) {
        copyOnWrite();
        AppUsageStats.setCacheSize((AppUsageStats) this.instance, value);
    }

    /**
     * Both power setters take doubles unchecked, so NaN, infinities or negative values pass
     * through.
     */
    public final void setConsumedPower(double value) {
        copyOnWrite();
        AppUsageStats.setConsumedPower((AppUsageStats) this.instance, value);
    }

    public final void setConsumedPowerPercentage(double value) {
        copyOnWrite();
        AppUsageStats.setConsumedPowerPercentage((AppUsageStats) this.instance, value);
    }

    /**
     * versionCode is the only int field here; the other numeric setters take long or double.
     */
    public final void setVersionCode(int value) {
        copyOnWrite();
        AppUsageStats.setVersionCode((AppUsageStats) this.instance, value);
    }

    /**
     * Foreground and total CPU time are set independently, and foreground is not required to stay
     * at or below total.
     */
    public final void setCpuTimeForeground(long value) {
        copyOnWrite();
        AppUsageStats.setCpuTimeForeground((AppUsageStats) this.instance, value);
    }

    public final void setCpuTimeTotal(long value) {
        copyOnWrite();
        AppUsageStats.setCpuTimeTotal((AppUsageStats) this.instance, value);
    }

    public final void setDataSize(long value) {
        copyOnWrite();
        AppUsageStats.setDataSize((AppUsageStats) this.instance, value);
    }

    public final void setGpsTime(long value) {
        copyOnWrite();
        AppUsageStats.setGpsTime((AppUsageStats) this.instance, value);
    }

    /**
     * PSS, RSS and USS are three separate fields with no ordering enforced between them.
     */
    public final void setMemoryPSS(long value) {
        copyOnWrite();
        AppUsageStats.setMemoryPSS((AppUsageStats) this.instance, value);
    }

    public final void setMemoryRSS(long value) {
        copyOnWrite();
        AppUsageStats.setMemoryRSS((AppUsageStats) this.instance, value);
    }

    public final void setMemoryUSS(long value) {
        copyOnWrite();
        AppUsageStats.setMemoryUSS((AppUsageStats) this.instance, value);
    }

    /**
     * The Location2 value is forwarded like the others, and the cast to AppUsageStats is repeated
     * on every call.
     */
    public final void setType(Location2 value) {
        copyOnWrite();
        AppUsageStats.setType((AppUsageStats) this.instance, value);
    }
}
