/*
 * Builds a SystemSnapshot message step by step: each setter calls copyOnWrite, then passes its
 * argument to the matching static SystemSnapshot setter on this.instance, so the builder keeps no
 * fields of its own.
 */
package telemetry;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;

public final class PowerReportBuilder extends GeneratedMessageLite.Builder implements MessageLiteOrBuilder {
  public PowerReportBuilder(GeneratedMessageLite generatedMessageLite) {
    super(generatedMessageLite);
  }

  /**
   * The list is stored through setAppsInfo.
   */
  public final void setDisplay(AppUsageList appUsageList) {
    // Runs before every write so this.instance is a mutable copy, not one shared with a message
    // already built.
    copyOnWrite();
    SystemSnapshot.setAppsInfo((SystemSnapshot) this.instance, appUsageList);
  }

  public final void setBattery(DeviceSnapshot deviceSnapshot) {
    copyOnWrite();
    SystemSnapshot.setDeviceInfo((SystemSnapshot) this.instance, deviceSnapshot);
  }

  public final void setDeviceProfile(DevicePowerProfile devicePowerProfile) {
    copyOnWrite();
    SystemSnapshot.setDeviceMetaInfo((SystemSnapshot) this.instance, devicePowerProfile);
  }

  public final void setRadio(ProductInfo productInfo) {
    copyOnWrite();
    SystemSnapshot.setProductInfo((SystemSnapshot) this.instance, productInfo);
  }

  public final void setSensor(SettingsInfo settingsInfo) {
    copyOnWrite();
    SystemSnapshot.setSettingsInfo((SystemSnapshot) this.instance, settingsInfo);
  }

  /**
   * The value is written through setTimePeriod; setDuration below writes through setTimeStamp.
   */
  public final void setTimestamp(long j) {
    copyOnWrite();
    SystemSnapshot.setTimePeriod((SystemSnapshot) this.instance, j);
  }

  public final void setDuration(long j) {
    copyOnWrite();
    SystemSnapshot.setTimeStamp((SystemSnapshot) this.instance, j);
  }

  public final void setSessionId(String str) {
    copyOnWrite();
    SystemSnapshot.setUuid((SystemSnapshot) this.instance, str);
  }

  /**
   * The string is stored through setVersionName.
   */
  public final void setDeviceId(String str) {
    copyOnWrite();
    SystemSnapshot.setVersionName((SystemSnapshot) this.instance, str);
  }
}
