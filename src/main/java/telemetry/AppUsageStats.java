package telemetry;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.MessageLiteOrBuilder;

public final class AppUsageStats extends GeneratedMessageLite
    implements MessageLiteOrBuilder {
  public AppUsageStats() {
    packageName_ = "";
    versionName_ = "";
    processInfos_ = emptyProtobufList();
  }
  private int bitField0_;
  private int bitField1_;
  private byte memoizedIsInitialized = 2;
  public static final int PACKAGENAME_FIELD_NUMBER = 1;
  private String packageName_;
  public final String getPackageName() {
    return packageName_;
  }
  public static final int VERSIONCODE_FIELD_NUMBER = 2;
  private int versionCode_;
  public static final int VERSIONNAME_FIELD_NUMBER = 3;
  private String versionName_;
  public static final int TOTALSIZE_FIELD_NUMBER = 4;
  private long totalSize_;
  public static final int APPLICATIONSIZE_FIELD_NUMBER = 5;
  private long applicationSize_;
  public static final int DATASIZE_FIELD_NUMBER = 6;
  private long dataSize_;
  public static final int CACHESIZE_FIELD_NUMBER = 7;
  private long cacheSize_;
  public static final int CPUTIMETOTAL_FIELD_NUMBER = 8;
  private long cpuTimeTotal_;
  public static final int CPUTIMEFOREGROUND_FIELD_NUMBER = 9;
  private long cpuTimeForeground_;
  public static final int MEMORYUSS_FIELD_NUMBER = 10;
  private long memoryUSS_;
  public static final int MEMORYRSS_FIELD_NUMBER = 11;
  private long memoryRSS_;
  public static final int MEMORYPSS_FIELD_NUMBER = 12;
  private long memoryPSS_;
  public static final int TYPE_FIELD_NUMBER = 13;
  private int type_;
  public static final int LAUNCHCOUNT_FIELD_NUMBER = 14;
  private long launchCount_;
  public static final int WIFIRUNNINGTIME_FIELD_NUMBER = 15;
  private long wifiRunningTime_;
  public static final int WAKELOCKTIME_FIELD_NUMBER = 16;
  private long wakeLockTime_;
  public static final int CONSUMEDPOWER_FIELD_NUMBER = 17;
  private double consumedPower_;
  public static final int CONSUMEDPOWERPERCENTAGE_FIELD_NUMBER = 18;
  private double consumedPowerPercentage_;
  public static final int TOTALRXBYTES_FIELD_NUMBER = 19;
  private long totalRxBytes_;
  public static final int TOTALTXBYTES_FIELD_NUMBER = 20;
  private long totalTxBytes_;
  public static final int GPSTIME_FIELD_NUMBER = 21;
  private long gpsTime_;
  public static final int SENSORACCELEROMETERTIME_FIELD_NUMBER = 22;
  private long sensorAccelerometerTime_;
  public static final int SENSORMAGNETICFIELDTIME_FIELD_NUMBER = 23;
  private long sensorMagneticFieldTime_;
  public static final int SENSORORIENTATIONTIME_FIELD_NUMBER = 24;
  private long sensorOrientationTime_;
  public static final int SENSORGYROSCOPETIME_FIELD_NUMBER = 25;
  private long sensorGyroscopeTime_;
  public static final int SENSORLIGHTTIME_FIELD_NUMBER = 26;
  private long sensorLightTime_;
  public static final int SENSORPRESSURETIME_FIELD_NUMBER = 27;
  private long sensorPressureTime_;
  public static final int SENSORTEMPERATURETIME_FIELD_NUMBER = 28;
  private long sensorTemperatureTime_;
  public static final int SENSORPROXIMITYTIME_FIELD_NUMBER = 29;
  private long sensorProximityTime_;
  public static final int SENSORGRAVITYTIME_FIELD_NUMBER = 30;
  private long sensorGravityTime_;
  public static final int SENSORLINEARACCELERATIONTIME_FIELD_NUMBER = 31;
  private long sensorLinearAccelerationTime_;
  public static final int SENSORROTATIONVECTORTIME_FIELD_NUMBER = 32;
  private long sensorRotationVectorTime_;
  public static final int SENSORRELATIVEHUMIDITYTIME_FIELD_NUMBER = 33;
  private long sensorRelativeHumidityTime_;
  public static final int SENSORAMBIENTTEMPERATURETIME_FIELD_NUMBER = 34;
  private long sensorAmbientTemperatureTime_;
  public static final int SENSORUNCALIBRATEDMAGNETICFIELDTIME_FIELD_NUMBER = 35;
  private long sensorUncalibratedMagneticFieldTime_;
  public static final int SENSORUNCALIBRATEDROTATIONVECTORTIME_FIELD_NUMBER = 36;
  private long sensorUncalibratedRotationVectorTime_;
  public static final int SENSORUNCALIBRATEDGYROSCOPETIME_FIELD_NUMBER = 37;
  private long sensorUncalibratedGyroscopeTime_;
  public static final int SENSORSIGNIFICANTMOTIONTIME_FIELD_NUMBER = 38;
  private long sensorSignificantMotionTime_;
  public static final int PROCESSINFOS_FIELD_NUMBER = 39;
  private Internal.ProtobufList<ProcessStats> processInfos_;

  public static void setPackageName(AppUsageStats _this, String value) {
    value.getClass();
    _this.bitField0_ |= 0x00000001;
    _this.packageName_ = value;
  }

  public static void setVersionCode(AppUsageStats _this, int value) {
    _this.bitField0_ |= 0x00000002;
    _this.versionCode_ = value;
  }

  public static void setVersionName(AppUsageStats _this, String value) {
    value.getClass();
    _this.bitField0_ |= 0x00000004;
    _this.versionName_ = value;
  }

  public static void setTotalSize(AppUsageStats _this, long value) {
    _this.bitField0_ |= 0x00000008;
    _this.totalSize_ = value;
  }

  public static void setApplicationSize(AppUsageStats _this, long value) {
    _this.bitField0_ |= 0x00000010;
    _this.applicationSize_ = value;
  }

  public static void setDataSize(AppUsageStats _this, long value) {
    _this.bitField0_ |= 0x00000020;
    _this.dataSize_ = value;
  }

  public static void setCacheSize(AppUsageStats _this, long value) {
    _this.bitField0_ |= 0x00000040;
    _this.cacheSize_ = value;
  }

  public static void setCpuTimeTotal(AppUsageStats _this, long value) {
    _this.bitField0_ |= 0x00000080;
    _this.cpuTimeTotal_ = value;
  }

  public static void setCpuTimeForeground(AppUsageStats _this, long value) {
    _this.bitField0_ |= 0x00000100;
    _this.cpuTimeForeground_ = value;
  }

  public static void setMemoryUSS(AppUsageStats _this, long value) {
    _this.bitField0_ |= 0x00000200;
    _this.memoryUSS_ = value;
  }

  public static void setMemoryRSS(AppUsageStats _this, long value) {
    _this.bitField0_ |= 0x00000400;
    _this.memoryRSS_ = value;
  }

  public static void setMemoryPSS(AppUsageStats _this, long value) {
    _this.bitField0_ |= 0x00000800;
    _this.memoryPSS_ = value;
  }

  public static void setType(AppUsageStats _this, Location2 value) {
    _this.type_ = value.number;
    _this.bitField0_ |= 0x00001000;
  }

  public static void setConsumedPower(AppUsageStats _this, double value) {
    _this.bitField0_ |= 0x00010000;
    _this.consumedPower_ = value;
  }

  public static void setConsumedPowerPercentage(AppUsageStats _this, double value) {
    _this.bitField0_ |= 0x00020000;
    _this.consumedPowerPercentage_ = value;
  }

  public static void setTotalRxBytes(AppUsageStats _this, long value) {
    _this.bitField0_ |= 0x00040000;
    _this.totalRxBytes_ = value;
  }

  public static void setTotalTxBytes(AppUsageStats _this, long value) {
    _this.bitField0_ |= 0x00080000;
    _this.totalTxBytes_ = value;
  }

  public static void setGpsTime(AppUsageStats _this, long value) {
    _this.bitField0_ |= 0x00100000;
    _this.gpsTime_ = value;
  }

  public static void setSensorAccelerometerTime(AppUsageStats _this, long value) {
    _this.bitField0_ |= 0x00200000;
    _this.sensorAccelerometerTime_ = value;
  }

  public static void setSensorMagneticFieldTime(AppUsageStats _this, long value) {
    _this.bitField0_ |= 0x00400000;
    _this.sensorMagneticFieldTime_ = value;
  }

  public static void setSensorOrientationTime(AppUsageStats _this, long value) {
    _this.bitField0_ |= 0x00800000;
    _this.sensorOrientationTime_ = value;
  }

  public static void setSensorGyroscopeTime(AppUsageStats _this, long value) {
    _this.bitField0_ |= 0x01000000;
    _this.sensorGyroscopeTime_ = value;
  }

  public static void setSensorLightTime(AppUsageStats _this, long value) {
    _this.bitField0_ |= 0x02000000;
    _this.sensorLightTime_ = value;
  }

  public static void setSensorPressureTime(AppUsageStats _this, long value) {
    _this.bitField0_ |= 0x04000000;
    _this.sensorPressureTime_ = value;
  }

  public static void setSensorTemperatureTime(AppUsageStats _this, long value) {
    _this.bitField0_ |= 0x08000000;
    _this.sensorTemperatureTime_ = value;
  }

  public static void setSensorProximityTime(AppUsageStats _this, long value) {
    _this.bitField0_ |= 0x10000000;
    _this.sensorProximityTime_ = value;
  }

  public static void setSensorGravityTime(AppUsageStats _this, long value) {
    _this.bitField0_ |= 0x20000000;
    _this.sensorGravityTime_ = value;
  }

  public static void setSensorLinearAccelerationTime(AppUsageStats _this, long value) {
    _this.bitField0_ |= 0x40000000;
    _this.sensorLinearAccelerationTime_ = value;
  }

  public static void setSensorRotationVectorTime(AppUsageStats _this, long value) {
    _this.bitField0_ |= 0x80000000;
    _this.sensorRotationVectorTime_ = value;
  }

  public static void setSensorRelativeHumidityTime(AppUsageStats _this, long value) {
    _this.bitField1_ |= 0x00000001;
    _this.sensorRelativeHumidityTime_ = value;
  }

  public static void setSensorAmbientTemperatureTime(AppUsageStats _this, long value) {
    _this.bitField1_ |= 0x00000002;
    _this.sensorAmbientTemperatureTime_ = value;
  }

  public static void setSensorUncalibratedMagneticFieldTime(AppUsageStats _this, long value) {
    _this.bitField1_ |= 0x00000004;
    _this.sensorUncalibratedMagneticFieldTime_ = value;
  }

  public static void setSensorUncalibratedRotationVectorTime(AppUsageStats _this, long value) {
    _this.bitField1_ |= 0x00000008;
    _this.sensorUncalibratedRotationVectorTime_ = value;
  }

  public static void setSensorUncalibratedGyroscopeTime(AppUsageStats _this, long value) {
    _this.bitField1_ |= 0x00000010;
    _this.sensorUncalibratedGyroscopeTime_ = value;
  }

  public static void setSensorSignificantMotionTime(AppUsageStats _this, long value) {
    _this.bitField1_ |= 0x00000020;
    _this.sensorSignificantMotionTime_ = value;
  }

  public static void addProcessInfos(AppUsageStats _this, ProcessStats value) {
    value.getClass();
    Internal.ProtobufList<ProcessStats> tmp = _this.processInfos_;
    if (!tmp.isModifiable()) {
      _this.processInfos_ = GeneratedMessageLite.mutableCopy(tmp);
    }
    _this.processInfos_.add(value);
  }

  public static AppStatsRecordBuilder newBuilder() {
    return (AppStatsRecordBuilder) DEFAULT_INSTANCE.createBuilder();
  }
  @Override
  @SuppressWarnings({"unchecked", "fallthrough"})
  public final Object dynamicMethod(
      MethodToInvoke method,
      Object arg0, Object arg1) {
    switch (method) {
      case NEW_MUTABLE_INSTANCE: {
        return new AppUsageStats();
      }
      case NEW_BUILDER: {
        return new AppStatsRecordBuilder(getDefaultInstance());
      }
      case BUILD_MESSAGE_INFO: {
          Object[] objects = new Object[] { 
            "bitField0_",
            "bitField1_",
            "packageName_",
            "versionCode_",
            "versionName_",
            "totalSize_",
            "applicationSize_",
            "dataSize_",
            "cacheSize_",
            "cpuTimeTotal_",
            "cpuTimeForeground_",
            "memoryUSS_",
            "memoryRSS_",
            "memoryPSS_",
            "type_",
            LocationVerifier.INSTANCE,
            "launchCount_",
            "wifiRunningTime_",
            "wakeLockTime_",
            "consumedPower_",
            "consumedPowerPercentage_",
            "totalRxBytes_",
            "totalTxBytes_",
            "gpsTime_",
            "sensorAccelerometerTime_",
            "sensorMagneticFieldTime_",
            "sensorOrientationTime_",
            "sensorGyroscopeTime_",
            "sensorLightTime_",
            "sensorPressureTime_",
            "sensorTemperatureTime_",
            "sensorProximityTime_",
            "sensorGravityTime_",
            "sensorLinearAccelerationTime_",
            "sensorRotationVectorTime_",
            "sensorRelativeHumidityTime_",
            "sensorAmbientTemperatureTime_",
            "sensorUncalibratedMagneticFieldTime_",
            "sensorUncalibratedRotationVectorTime_",
            "sensorUncalibratedGyroscopeTime_",
            "sensorSignificantMotionTime_",
            "processInfos_",
            telemetry.ProcessStats.class,
          };
          String info =
              "\u0001'\u0000\u0002\u0001''\u0000\u0001\u0003\u0001\u1508\u0000\u0002\u1504" +
              "\u0001\u0003\u1508\u0002\u0004\u1002\u0003\u0005\u1002\u0004\u0006\u1002\u0005\u0007" +
              "\u1002\u0006\b\u1002\u0007\t\u1002\b\n\u1002\t\u000b\u1002\n\f\u1002\u000b\r" +
              "\u100c\f\u000e\u1002\r\u000f\u1002\u000e\u0010\u1002\u000f\u0011\u1000\u0010" +
              "\u0012\u1000\u0011\u0013\u1002\u0012\u0014\u1002\u0013\u0015\u1002\u0014\u0016" +
              "\u1002\u0015\u0017\u1002\u0016\u0018\u1002\u0017\u0019\u1002\u0018\u001a\u1002" +
              "\u0019\u001b\u1002\u001a\u001c\u1002\u001b\u001d\u1002\u001c\u001e\u1002\u001d" +
              "\u001f\u1002\u001e \u1002\u001f!\u1002 \"\u1002!#\u1002\"$\u1002#%\u1002$" +
              "&\u1002%\'\u001b";
          return newMessageInfo(DEFAULT_INSTANCE, info, objects);
      }
      case GET_DEFAULT_INSTANCE: {
        return DEFAULT_INSTANCE;
      }
      case GET_PARSER: {
        com.google.protobuf.Parser<AppUsageStats> parser = PARSER;
        if (parser == null) {
          synchronized (AppUsageStats.class) {
            parser = PARSER;
            if (parser == null) {
              parser =
                  new DefaultInstanceBasedParser(
                      DEFAULT_INSTANCE);
              PARSER = parser;
            }
          }
        }
        return parser;
    }
    case GET_MEMOIZED_IS_INITIALIZED: {
      return memoizedIsInitialized;
    }
    case SET_MEMOIZED_IS_INITIALIZED: {
      memoizedIsInitialized = (byte) (arg0 == null ? 0 : 1);
      return null;
    }
    }
    throw new UnsupportedOperationException();
  }


  private static final AppUsageStats DEFAULT_INSTANCE;
  static {
    DEFAULT_INSTANCE = new AppUsageStats();
    GeneratedMessageLite.registerDefaultInstance(
      AppUsageStats.class, DEFAULT_INSTANCE);
  }

  public static AppUsageStats getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  private static volatile com.google.protobuf.Parser<AppUsageStats> PARSER;
}
