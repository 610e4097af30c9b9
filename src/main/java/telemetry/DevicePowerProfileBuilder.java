/*
 * Mutating front end for the DevicePowerProfile protobuf-lite message. Each method casts the
 * builder's working instance to DevicePowerProfile and hands it, with the value if any, to one
 * static mutator on that class. Callers may set hardware power figures, sensor draws, memory
 * sizes, and locale and carrier strings in any order, then build through the inherited builder
 * API. The two CPU lists grow by appending, while every other method writes a single field.
 */
package telemetry;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;

/**
 * Builder for DevicePowerProfile. Every setter calls copyOnWrite before the write, so a message
 * already built from this builder is never changed by later calls.
 */
public final class DevicePowerProfileBuilder extends GeneratedMessageLite.Builder implements MessageLiteOrBuilder {
    /**
     * The default instance becomes the builder's prototype, and the inherited Builder edits a
     * separate mutable instance rather than the shared default.
     */
    public DevicePowerProfileBuilder(GeneratedMessageLite defaultInstance) {
        super(defaultInstance);
    }

    public final void addCpuActive(CpuActive value) {
        // Must come before the cast on the next line: it makes this.instance a private mutable
        // copy, and a cast taken earlier could point at a message already returned by a build.
        copyOnWrite();
        // Appends rather than replaces, so two calls leave two CpuActive entries in the order
        // added; nothing here removes or deduplicates them.
        DevicePowerProfile.addCpuActive((DevicePowerProfile) this.instance, value);
    }

    public final void addCpuSpeed(CpuSpeed value) {
        copyOnWrite();
        // CpuSpeed entries accumulate the same way as CpuActive ones, in call order.
        DevicePowerProfile.addCpuSpeed((DevicePowerProfile) this.instance, value);
    }

    /**
     * Replaces any earlier value; the double is passed on unchanged, with no range check in this
     * builder.
     */
    public final void setBatteryCapacity(double value) {
        copyOnWrite();
        DevicePowerProfile.setBatteryCapacity((DevicePowerProfile) this.instance, value);
    }

    /**
     * The three Bluetooth figures are separate fields, so setting one leaves the other two as they
     * were.
     */
    public final void setBluetoothActivePower(double value) {
        copyOnWrite();
        DevicePowerProfile.setBluetoothActivePower((DevicePowerProfile) this.instance, value);
    }

    public final void setBluetoothAtPower(double value) {
        copyOnWrite();
        DevicePowerProfile.setBluetoothAtPower((DevicePowerProfile) this.instance, value);
    }

    public final void setBluetoothOnPower(double value) {
        copyOnWrite();
        DevicePowerProfile.setBluetoothOnPower((DevicePowerProfile) this.instance, value);
    }

    /**
     * The string goes to DevicePowerProfile unchanged; this builder does no check of its own.
     */
    public final void setCountryCode(String value) {
        copyOnWrite();
        DevicePowerProfile.setCountryCode((DevicePowerProfile) this.instance, value);
    }

    /**
     * Awake and idle CPU figures are independent fields, each set by its own call.
     */
    public final void setCpuAwakePower(double value) {
        copyOnWrite();
        DevicePowerProfile.setCpuAwakePower((DevicePowerProfile) this.instance, value);
    }

    public final void setCpuIdlePower(double value) {
        copyOnWrite();
        DevicePowerProfile.setCpuIdlePower((DevicePowerProfile) this.instance, value);
    }

    public final void setCpuModelName(String value) {
        copyOnWrite();
        DevicePowerProfile.setCpuModelName((DevicePowerProfile) this.instance, value);
    }

    /**
     * The audio and video DSP figures are two separate fields.
     */
    public final void setDspAudioPower(double value) {
        copyOnWrite();
        DevicePowerProfile.setDspAudioPower((DevicePowerProfile) this.instance, value);
    }

    public final void setDspVideoPower(double value) {
        copyOnWrite();
        DevicePowerProfile.setDspVideoPower((DevicePowerProfile) this.instance, value);
    }

    public final void setGpsOnPower(double value) {
        copyOnWrite();
        DevicePowerProfile.setGpsOnPower((DevicePowerProfile) this.instance, value);
    }

    /**
     * Language code and country code are separate fields, so a caller sets each one on its own.
     */
    public final void setLanguageCode(String value) {
        copyOnWrite();
        DevicePowerProfile.setLanguageCode((DevicePowerProfile) this.instance, value);
    }

    /**
     * Takes no value, so whatever DevicePowerProfile.setManufacturer stores is decided inside that
     * method, not by the caller.
     */
    public final void setManufacturer() {
        copyOnWrite();
        DevicePowerProfile.setManufacturer((DevicePowerProfile) this.instance);
    }

    /**
     * Memory figures take long, unlike the double power figures, so large byte counts need no
     * narrowing.
     */
    public final void setMemoryClass(long value) {
        copyOnWrite();
        DevicePowerProfile.setMemoryClass((DevicePowerProfile) this.instance, value);
    }

    public final void setMemoryThreshold(long value) {
        copyOnWrite();
        DevicePowerProfile.setMemoryThreshold((DevicePowerProfile) this.instance, value);
    }

    /**
     * Like setManufacturer, this takes no argument, and the stored model comes from
     * DevicePowerProfile itself.
     */
    public final void setModel() {
        copyOnWrite();
        DevicePowerProfile.setModel((DevicePowerProfile) this.instance);
    }

    /**
     * The network operator and SIM operator are kept in separate fields, and each needs its own
     * call.
     */
    public final void setNetworkOperator(String value) {
        copyOnWrite();
        DevicePowerProfile.setNetworkOperator((DevicePowerProfile) this.instance, value);
    }

    public final void setRadioActivePower(double value) {
        copyOnWrite();
        DevicePowerProfile.setRadioActivePower((DevicePowerProfile) this.instance, value);
    }

    /**
     * One of five per-level radio fields, Level0 through Level4. There is no indexed setter, so a
     * caller filling all levels makes five calls.
     */
    public final void setRadioOnLevel0(double value) {
        copyOnWrite();
        DevicePowerProfile.setRadioOnLevel0((DevicePowerProfile) this.instance, value);
    }

    public final void setRadioOnLevel1(double value) {
        copyOnWrite();
        DevicePowerProfile.setRadioOnLevel1((DevicePowerProfile) this.instance, value);
    }

    public final void setRadioOnLevel2(double value) {
        copyOnWrite();
        DevicePowerProfile.setRadioOnLevel2((DevicePowerProfile) this.instance, value);
    }

    public final void setRadioOnLevel3(double value) {
        copyOnWrite();
        DevicePowerProfile.setRadioOnLevel3((DevicePowerProfile) this.instance, value);
    }

    public final void setRadioOnLevel4(double value) {
        copyOnWrite();
        DevicePowerProfile.setRadioOnLevel4((DevicePowerProfile) this.instance, value);
    }

    /**
     * The scanning figure is a field of its own, apart from the five level fields and the active
     * figure.
     */
    public final void setRadioScanningPower(double value) {
        copyOnWrite();
        DevicePowerProfile.setRadioScanningPower((DevicePowerProfile) this.instance, value);
    }

    /**
     * The full and on screen figures are separate doubles.
     */
    public final void setScreenFullPower(double value) {
        copyOnWrite();
        DevicePowerProfile.setScreenFullPower((DevicePowerProfile) this.instance, value);
    }

    public final void setScreenOnPower(double value) {
        copyOnWrite();
        DevicePowerProfile.setScreenOnPower((DevicePowerProfile) this.instance, value);
    }

    /**
     * The only int setter in this builder; passing a long needs an explicit narrowing cast.
     */
    public final void setSdkVersionCode(int value) {
        copyOnWrite();
        DevicePowerProfile.setSdkVersionCode((DevicePowerProfile) this.instance, value);
    }

    /**
     * Sensor setters take float, while the radio, Wi-Fi, screen and other figures take double, so
     * passing a double here needs an explicit cast that drops precision.
     */
    public final void setSensorAccelerometerPower(float value) {
        copyOnWrite();
        DevicePowerProfile.setSensorAccelerometerPower((DevicePowerProfile) this.instance, value);
    }

    public final void setSensorAmbientTemperaturePower(float value) {
        copyOnWrite();
        DevicePowerProfile.setSensorAmbientTemperaturePower((DevicePowerProfile) this.instance, value);
    }

    /**
     * TYPE_GAME_ROTATION_VECTOR is the rotation vector without the magnetometer; the profile keeps
     * it in sensorUncalibratedRotationVectorPower.
     */
    public final void setSensorGameRotationVectorPower(float value) {
        copyOnWrite();
        // This builder offers no other setter for sensorUncalibratedRotationVectorPower, so this
        // call is the only way to set that field through it.
        DevicePowerProfile.setSensorUncalibratedRotationVectorPower((DevicePowerProfile) this.instance, value);
    }

    public final void setSensorGravityPower(float value) {
        copyOnWrite();
        DevicePowerProfile.setSensorGravityPower((DevicePowerProfile) this.instance, value);
    }

    public final void setSensorGyroscopePower(float value) {
        copyOnWrite();
        DevicePowerProfile.setSensorGyroscopePower((DevicePowerProfile) this.instance, value);
    }

    public final void setSensorLightPower(float value) {
        copyOnWrite();
        DevicePowerProfile.setSensorLightPower((DevicePowerProfile) this.instance, value);
    }

    public final void setSensorLinearAccelerationPower(float value) {
        copyOnWrite();
        DevicePowerProfile.setSensorLinearAccelerationPower((DevicePowerProfile) this.instance, value);
    }

    public final void setSensorMagneticFieldPower(float value) {
        copyOnWrite();
        DevicePowerProfile.setSensorMagneticFieldPower((DevicePowerProfile) this.instance, value);
    }

    public final void setSensorOrientationPower(float value) {
        copyOnWrite();
        DevicePowerProfile.setSensorOrientationPower((DevicePowerProfile) this.instance, value);
    }

    public final void setSensorPressurePower(float value) {
        copyOnWrite();
        DevicePowerProfile.setSensorPressurePower((DevicePowerProfile) this.instance, value);
    }

    public final void setSensorProximityPower(float value) {
        copyOnWrite();
        DevicePowerProfile.setSensorProximityPower((DevicePowerProfile) this.instance, value);
    }

    public final void setSensorRelativeHumidityPower(float value) {
        copyOnWrite();
        DevicePowerProfile.setSensorRelativeHumidityPower((DevicePowerProfile) this.instance, value);
    }

    public final void setSensorRotationVectorPower(float value) {
        copyOnWrite();
        DevicePowerProfile.setSensorRotationVectorPower((DevicePowerProfile) this.instance, value);
    }

    public final void setSensorSignificantMotionPower(float value) {
        copyOnWrite();
        DevicePowerProfile.setSensorSignificantMotionPower((DevicePowerProfile) this.instance, value);
    }

    public final void setSensorTemperaturePower(float value) {
        copyOnWrite();
        DevicePowerProfile.setSensorTemperaturePower((DevicePowerProfile) this.instance, value);
    }

    /**
     * The uncalibrated gyroscope and magnetic field figures are fields of their own, apart from
     * their calibrated counterparts.
     */
    public final void setSensorUncalibratedGyroscopePower(float value) {
        copyOnWrite();
        DevicePowerProfile.setSensorUncalibratedGyroscopePower((DevicePowerProfile) this.instance, value);
    }

    public final void setSensorUncalibratedMagneticFieldPower(float value) {
        copyOnWrite();
        DevicePowerProfile.setSensorUncalibratedMagneticFieldPower((DevicePowerProfile) this.instance, value);
    }

    public final void setSimOperator(String value) {
        copyOnWrite();
        DevicePowerProfile.setSimOperator((DevicePowerProfile) this.instance, value);
    }

    /**
     * Total memory is a long like memory class and threshold, and it is set independently of them.
     */
    public final void setTotalMemory(long value) {
        copyOnWrite();
        DevicePowerProfile.setTotalMemory((DevicePowerProfile) this.instance, value);
    }

    public final void setWifiActivePower(double value) {
        copyOnWrite();
        DevicePowerProfile.setWifiActivePower((DevicePowerProfile) this.instance, value);
    }

    public final void setWifiOnPower(double value) {
        copyOnWrite();
        DevicePowerProfile.setWifiOnPower((DevicePowerProfile) this.instance, value);
    }

    /**
     * This is the last of three independent Wi-Fi fields: active, on and scan.
     */
    public final void setWifiScanPower(double value) {
        copyOnWrite();
        DevicePowerProfile.setWifiScanPower((DevicePowerProfile) this.instance, value);
    }
}
