package telemetry;

import android.os.Build;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

public final class DevicePowerProfile extends GeneratedMessageLite implements MessageLiteOrBuilder {
    public static final int BATTERYCAPACITY_FIELD_NUMBER = 12;
    public static final int BLUETOOTHACTIVEPOWER_FIELD_NUMBER = 17;
    public static final int BLUETOOTHATPOWER_FIELD_NUMBER = 16;
    public static final int BLUETOOTHONPOWER_FIELD_NUMBER = 15;
    public static final int COUNTRYCODE_FIELD_NUMBER = 4;
    public static final int CPUACTIVES_FIELD_NUMBER = 51;
    public static final int CPUAWAKEPOWER_FIELD_NUMBER = 32;
    public static final int CPUIDLEPOWER_FIELD_NUMBER = 31;
    public static final int CPUMODELNAME_FIELD_NUMBER = 11;
    public static final int CPUSPEEDS_FIELD_NUMBER = 50;
    private static final DevicePowerProfile DEFAULT_INSTANCE;
    public static final int DSPAUDIOPOWER_FIELD_NUMBER = 21;
    public static final int DSPVIDEOPOWER_FIELD_NUMBER = 22;
    public static final int GPSONPOWER_FIELD_NUMBER = 30;
    public static final int LANGUAGECODE_FIELD_NUMBER = 5;
    public static final int MANUFACTURER_FIELD_NUMBER = 1;
    public static final int MEMORYCLASS_FIELD_NUMBER = 8;
    public static final int MEMORYTHRESHOLD_FIELD_NUMBER = 9;
    public static final int MODEL_FIELD_NUMBER = 2;
    public static final int NETWORKOPERATOR_FIELD_NUMBER = 6;
    private static volatile Parser<DevicePowerProfile> PARSER = null;
    public static final int RADIOACTIVEPOWER_FIELD_NUMBER = 29;
    public static final int RADIOONLEVEL0_FIELD_NUMBER = 23;
    public static final int RADIOONLEVEL1_FIELD_NUMBER = 24;
    public static final int RADIOONLEVEL2_FIELD_NUMBER = 25;
    public static final int RADIOONLEVEL3_FIELD_NUMBER = 26;
    public static final int RADIOONLEVEL4_FIELD_NUMBER = 27;
    public static final int RADIOSCANNINGPOWER_FIELD_NUMBER = 28;
    public static final int SCREENFULLPOWER_FIELD_NUMBER = 14;
    public static final int SCREENONPOWER_FIELD_NUMBER = 13;
    public static final int SDKVERSIONCODE_FIELD_NUMBER = 3;
    public static final int SENSORACCELEROMETERPOWER_FIELD_NUMBER = 33;
    public static final int SENSORAMBIENTTEMPERATUREPOWER_FIELD_NUMBER = 45;
    public static final int SENSORGRAVITYPOWER_FIELD_NUMBER = 41;
    public static final int SENSORGYROSCOPEPOWER_FIELD_NUMBER = 36;
    public static final int SENSORLIGHTPOWER_FIELD_NUMBER = 37;
    public static final int SENSORLINEARACCELERATIONPOWER_FIELD_NUMBER = 42;
    public static final int SENSORMAGNETICFIELDPOWER_FIELD_NUMBER = 34;
    public static final int SENSORORIENTATIONPOWER_FIELD_NUMBER = 35;
    public static final int SENSORPRESSUREPOWER_FIELD_NUMBER = 38;
    public static final int SENSORPROXIMITYPOWER_FIELD_NUMBER = 40;
    public static final int SENSORRELATIVEHUMIDITYPOWER_FIELD_NUMBER = 44;
    public static final int SENSORROTATIONVECTORPOWER_FIELD_NUMBER = 43;
    public static final int SENSORSIGNIFICANTMOTIONPOWER_FIELD_NUMBER = 49;
    public static final int SENSORTEMPERATUREPOWER_FIELD_NUMBER = 39;
    public static final int SENSORUNCALIBRATEDGYROSCOPEPOWER_FIELD_NUMBER = 48;
    public static final int SENSORUNCALIBRATEDMAGNETICFIELDPOWER_FIELD_NUMBER = 46;
    public static final int SENSORUNCALIBRATEDROTATIONVECTORPOWER_FIELD_NUMBER = 47;
    public static final int SIMOPERATOR_FIELD_NUMBER = 7;
    public static final int TOTALMEMORY_FIELD_NUMBER = 10;
    public static final int WIFIACTIVEPOWER_FIELD_NUMBER = 20;
    public static final int WIFIONPOWER_FIELD_NUMBER = 18;
    public static final int WIFISCANPOWER_FIELD_NUMBER = 19;
    private int bitField0_;
    private int bitField1_;
    private double batteryCapacity_;
    private double bluetoothATPower_;
    private double bluetoothActivePower_;
    private double bluetoothOnPower_;
    private double cpuAwakePower_;
    private double cpuIdlePower_;
    private String cpuModelName_ = "";
    private String countryCode_ = "";
    private double dspAudioPower_;
    private double dspVideoPower_;
    private double gpsOnPower_;
    private String languageCode_ = "";
    private String manufacturer_ = "";
    private long memoryClass_;
    private long memoryThreshold_;
    private String model_ = "";
    private String networkOperator_ = "";
    private double radioActivePower_;
    private double radioOnLevel0_;
    private double radioOnLevel1_;
    private double radioOnLevel2_;
    private double radioOnLevel3_;
    private double radioOnLevel4_;
    private double radioScanningPower_;
    private double screenFullPower_;
    private double screenOnPower_;
    private int sdkVersionCode_;
    private float sensorAccelerometerPower_;
    private float sensorAmbientTemperaturePower_;
    private float sensorGravityPower_;
    private float sensorGyroscopePower_;
    private float sensorLightPower_;
    private float sensorLinearAccelerationPower_;
    private float sensorMagneticFieldPower_;
    private float sensorOrientationPower_;
    private float sensorPressurePower_;
    private float sensorProximityPower_;
    private float sensorRelativeHumidityPower_;
    private float sensorRotationVectorPower_;
    private float sensorSignificantMotionPower_;
    private float sensorTemperaturePower_;
    private float sensorUncalibratedGyroscopePower_;
    private float sensorUncalibratedMagneticFieldPower_;
    private float sensorUncalibratedRotationVectorPower_;
    private String simOperator_ = "";
    private long totalMemory_;
    private double wifiActivePower_;
    private double wifiOnPower_;
    private double wifiScanPower_;
    private Internal.ProtobufList<CpuSpeed> cpuSpeeds_ = emptyProtobufList();
    private Internal.ProtobufList<CpuActive> cpuActives_ = emptyProtobufList();

    static {
        DevicePowerProfile messageLite = new DevicePowerProfile();
        DEFAULT_INSTANCE = messageLite;
        GeneratedMessageLite.registerDefaultInstance(DevicePowerProfile.class, messageLite);
    }

    public static void setWifiActivePower(DevicePowerProfile messageLite, double values) {
        messageLite.bitField0_ |= 524288;
        messageLite.wifiActivePower_ = values;
    }

    public static void setDspAudioPower(DevicePowerProfile messageLite, double values) {
        messageLite.bitField0_ |= 1048576;
        messageLite.dspAudioPower_ = values;
    }

    public static void setDspVideoPower(DevicePowerProfile messageLite, double values) {
        messageLite.bitField0_ |= 2097152;
        messageLite.dspVideoPower_ = values;
    }

    public static void setRadioOnLevel0(DevicePowerProfile messageLite, double values) {
        messageLite.bitField0_ |= 4194304;
        messageLite.radioOnLevel0_ = values;
    }

    public static void setRadioOnLevel1(DevicePowerProfile messageLite, double values) {
        messageLite.bitField0_ |= 8388608;
        messageLite.radioOnLevel1_ = values;
    }

    public static void setRadioOnLevel2(DevicePowerProfile messageLite, double values) {
        messageLite.bitField0_ |= 16777216;
        messageLite.radioOnLevel2_ = values;
    }

    public static void setRadioOnLevel3(DevicePowerProfile messageLite, double values) {
        messageLite.bitField0_ |= 33554432;
        messageLite.radioOnLevel3_ = values;
    }

    public static void setRadioOnLevel4(DevicePowerProfile messageLite, double values) {
        messageLite.bitField0_ |= 67108864;
        messageLite.radioOnLevel4_ = values;
    }

    public static void setRadioScanningPower(DevicePowerProfile messageLite, double values) {
        messageLite.bitField0_ |= 134217728;
        messageLite.radioScanningPower_ = values;
    }

    public static void setRadioActivePower(DevicePowerProfile messageLite, double values) {
        messageLite.bitField0_ |= 268435456;
        messageLite.radioActivePower_ = values;
    }

    public static void setGpsOnPower(DevicePowerProfile messageLite, double values) {
        messageLite.bitField0_ |= 0x20000000;
        messageLite.gpsOnPower_ = values;
    }

    public static void setCpuIdlePower(DevicePowerProfile messageLite, double values) {
        messageLite.bitField0_ |= 0x40000000;
        messageLite.cpuIdlePower_ = values;
    }

    public static void setCpuAwakePower(DevicePowerProfile messageLite, double values) {
        messageLite.bitField0_ |= 0x80000000;
        messageLite.cpuAwakePower_ = values;
    }

    public static void setSensorAccelerometerPower(DevicePowerProfile messageLite, float values) {
        messageLite.bitField1_ |= 1;
        messageLite.sensorAccelerometerPower_ = values;
    }

    public static void setSensorMagneticFieldPower(DevicePowerProfile messageLite, float values) {
        messageLite.bitField1_ |= 2;
        messageLite.sensorMagneticFieldPower_ = values;
    }

    public static void setSensorOrientationPower(DevicePowerProfile messageLite, float values) {
        messageLite.bitField1_ |= 4;
        messageLite.sensorOrientationPower_ = values;
    }

    public static void setSensorGyroscopePower(DevicePowerProfile messageLite, float values) {
        messageLite.bitField1_ |= 8;
        messageLite.sensorGyroscopePower_ = values;
    }

    public static void setSensorLightPower(DevicePowerProfile messageLite, float values) {
        messageLite.bitField1_ |= 16;
        messageLite.sensorLightPower_ = values;
    }

    public static void setSensorPressurePower(DevicePowerProfile messageLite, float values) {
        messageLite.bitField1_ |= 32;
        messageLite.sensorPressurePower_ = values;
    }

    public static void setSensorTemperaturePower(DevicePowerProfile messageLite, float values) {
        messageLite.bitField1_ |= 64;
        messageLite.sensorTemperaturePower_ = values;
    }

    public static void setSensorProximityPower(DevicePowerProfile messageLite, float values) {
        messageLite.bitField1_ |= 128;
        messageLite.sensorProximityPower_ = values;
    }

    public static void setSensorGravityPower(DevicePowerProfile messageLite, float values) {
        messageLite.bitField1_ |= 256;
        messageLite.sensorGravityPower_ = values;
    }

    public static void setSensorLinearAccelerationPower(DevicePowerProfile messageLite, float values) {
        messageLite.bitField1_ |= 512;
        messageLite.sensorLinearAccelerationPower_ = values;
    }

    public static void setSensorRotationVectorPower(DevicePowerProfile messageLite, float values) {
        messageLite.bitField1_ |= 1024;
        messageLite.sensorRotationVectorPower_ = values;
    }

    public static void setSensorRelativeHumidityPower(DevicePowerProfile messageLite, float values) {
        messageLite.bitField1_ |= 2048;
        messageLite.sensorRelativeHumidityPower_ = values;
    }

    public static void setSensorAmbientTemperaturePower(DevicePowerProfile messageLite, float values) {
        messageLite.bitField1_ |= 4096;
        messageLite.sensorAmbientTemperaturePower_ = values;
    }

    public static void setSensorUncalibratedMagneticFieldPower(DevicePowerProfile messageLite, float values) {
        messageLite.bitField1_ |= 8192;
        messageLite.sensorUncalibratedMagneticFieldPower_ = values;
    }

    public static void setSensorUncalibratedRotationVectorPower(DevicePowerProfile messageLite, float values) {
        messageLite.bitField1_ |= 16384;
        messageLite.sensorUncalibratedRotationVectorPower_ = values;
    }

    public static void setSensorUncalibratedGyroscopePower(DevicePowerProfile messageLite, float values) {
        messageLite.bitField1_ |= 32768;
        messageLite.sensorUncalibratedGyroscopePower_ = values;
    }

    public static void setSensorSignificantMotionPower(DevicePowerProfile messageLite, float values) {
        messageLite.bitField1_ |= 65536;
        messageLite.sensorSignificantMotionPower_ = values;
    }

    public static void addCpuSpeed(DevicePowerProfile messageLite, CpuSpeed values) {
        messageLite.getClass();
        values.getClass();
        Internal.ProtobufList<CpuSpeed> cpuSpeeds = messageLite.cpuSpeeds_;
        if (!cpuSpeeds.isModifiable()) {
            messageLite.cpuSpeeds_ = GeneratedMessageLite.mutableCopy(cpuSpeeds);
        }
        messageLite.cpuSpeeds_.add(values);
    }

    public static void addCpuActive(DevicePowerProfile messageLite, CpuActive values) {
        messageLite.getClass();
        values.getClass();
        Internal.ProtobufList<CpuActive> cpuActives = messageLite.cpuActives_;
        if (!cpuActives.isModifiable()) {
            messageLite.cpuActives_ = GeneratedMessageLite.mutableCopy(cpuActives);
        }
        messageLite.cpuActives_.add(values);
    }

    public static DevicePowerProfile getDefault() {
        return DEFAULT_INSTANCE;
    }

    public static DevicePowerProfileBuilder newProfileBuilder() {
        return (DevicePowerProfileBuilder) DEFAULT_INSTANCE.createBuilder();
    }

    public static void setManufacturer(DevicePowerProfile messageLite) {
        String str = Build.MANUFACTURER;
        messageLite.getClass();
        str.getClass();
        messageLite.bitField0_ |= 1;
        messageLite.manufacturer_ = str;
    }

    public static void setModel(DevicePowerProfile messageLite) {
        String str = Build.MODEL;
        messageLite.getClass();
        str.getClass();
        messageLite.bitField0_ |= 2;
        messageLite.model_ = str;
    }

    public static void setSdkVersionCode(DevicePowerProfile messageLite, int values) {
        messageLite.bitField0_ |= 4;
        messageLite.sdkVersionCode_ = values;
    }

    public static void setCountryCode(DevicePowerProfile messageLite, String values) {
        messageLite.getClass();
        values.getClass();
        messageLite.bitField0_ |= 8;
        messageLite.countryCode_ = values;
    }

    public static void setLanguageCode(DevicePowerProfile messageLite, String values) {
        messageLite.getClass();
        values.getClass();
        messageLite.bitField0_ |= 16;
        messageLite.languageCode_ = values;
    }

    public static void setNetworkOperator(DevicePowerProfile messageLite, String values) {
        messageLite.getClass();
        values.getClass();
        messageLite.bitField0_ |= 32;
        messageLite.networkOperator_ = values;
    }

    public static void setSimOperator(DevicePowerProfile messageLite, String values) {
        messageLite.getClass();
        values.getClass();
        messageLite.bitField0_ |= 64;
        messageLite.simOperator_ = values;
    }

    public static void setMemoryClass(DevicePowerProfile messageLite, long values) {
        messageLite.bitField0_ |= 128;
        messageLite.memoryClass_ = values;
    }

    public static void setMemoryThreshold(DevicePowerProfile messageLite, long values) {
        messageLite.bitField0_ |= 256;
        messageLite.memoryThreshold_ = values;
    }

    public static void setTotalMemory(DevicePowerProfile messageLite, long values) {
        messageLite.bitField0_ |= 512;
        messageLite.totalMemory_ = values;
    }

    public static void setCpuModelName(DevicePowerProfile messageLite, String values) {
        messageLite.getClass();
        values.getClass();
        messageLite.bitField0_ |= 1024;
        messageLite.cpuModelName_ = values;
    }

    public static void setBatteryCapacity(DevicePowerProfile messageLite, double values) {
        messageLite.bitField0_ |= 2048;
        messageLite.batteryCapacity_ = values;
    }

    public static void setScreenOnPower(DevicePowerProfile messageLite, double values) {
        messageLite.bitField0_ |= 4096;
        messageLite.screenOnPower_ = values;
    }

    public static void setScreenFullPower(DevicePowerProfile messageLite, double values) {
        messageLite.bitField0_ |= 8192;
        messageLite.screenFullPower_ = values;
    }

    public static void setBluetoothOnPower(DevicePowerProfile messageLite, double values) {
        messageLite.bitField0_ |= 16384;
        messageLite.bluetoothOnPower_ = values;
    }

    public static void setBluetoothAtPower(DevicePowerProfile messageLite, double values) {
        messageLite.bitField0_ |= 32768;
        messageLite.bluetoothATPower_ = values;
    }

    public static void setBluetoothActivePower(DevicePowerProfile messageLite, double values) {
        messageLite.bitField0_ |= 65536;
        messageLite.bluetoothActivePower_ = values;
    }

    public static void setWifiOnPower(DevicePowerProfile messageLite, double values) {
        messageLite.bitField0_ |= 131072;
        messageLite.wifiOnPower_ = values;
    }

    public static void setWifiScanPower(DevicePowerProfile messageLite, double values) {
        messageLite.bitField0_ |= 262144;
        messageLite.wifiScanPower_ = values;
    }

    @Override
    public final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke methodToInvoke, Object obj, Object obj1) {
        switch (methodToInvoke) {
            case NEW_MUTABLE_INSTANCE:
                return new DevicePowerProfile();
            case NEW_BUILDER:
                return new DevicePowerProfileBuilder(DEFAULT_INSTANCE);
            case BUILD_MESSAGE_INFO:
                Object[] objArr = {"bitField0_", "bitField1_", "manufacturer_", "model_", "sdkVersionCode_", "countryCode_", "languageCode_", "networkOperator_", "simOperator_", "memoryClass_", "memoryThreshold_", "totalMemory_", "cpuModelName_", "batteryCapacity_", "screenOnPower_", "screenFullPower_", "bluetoothOnPower_", "bluetoothATPower_", "bluetoothActivePower_", "wifiOnPower_", "wifiScanPower_", "wifiActivePower_", "dspAudioPower_", "dspVideoPower_", "radioOnLevel0_", "radioOnLevel1_", "radioOnLevel2_", "radioOnLevel3_", "radioOnLevel4_", "radioScanningPower_", "radioActivePower_", "gpsOnPower_", "cpuIdlePower_", "cpuAwakePower_", "sensorAccelerometerPower_", "sensorMagneticFieldPower_", "sensorOrientationPower_", "sensorGyroscopePower_", "sensorLightPower_", "sensorPressurePower_", "sensorTemperaturePower_", "sensorProximityPower_", "sensorGravityPower_", "sensorLinearAccelerationPower_", "sensorRotationVectorPower_", "sensorRelativeHumidityPower_", "sensorAmbientTemperaturePower_", "sensorUncalibratedMagneticFieldPower_", "sensorUncalibratedRotationVectorPower_", "sensorUncalibratedGyroscopePower_", "sensorSignificantMotionPower_", "cpuSpeeds_", CpuSpeed.class, "cpuActives_", CpuActive.class};
                return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\u00013\0\u0002\u000133\0\u0002\0\u0001\u1008\0\u0002\u1008\u0001\u0003\u1004\u0002\u0004\u1008\u0003\u0005\u1008\u0004\u0006\u1008\u0005\u0007\u1008\u0006\b\u1002\u0007\t\u1002\b\n\u1002\t\u000b\u1008\n\f\u1000\u000b\r\u1000\f\u000e\u1000\r\u000f\u1000\u000e\u0010\u1000\u000f\u0011\u1000\u0010\u0012\u1000\u0011\u0013\u1000\u0012\u0014\u1000\u0013\u0015\u1000\u0014\u0016\u1000\u0015\u0017\u1000\u0016\u0018\u1000\u0017\u0019\u1000\u0018\u001a\u1000\u0019\u001b\u1000\u001a\u001c\u1000\u001b\u001d\u1000\u001c\u001e\u1000\u001d\u001f\u1000\u001e \u1000\u001f!\u1001 \"\u1001!#\u1001\"$\u1001#%\u1001$&\u1001%'\u1001&(\u1001')\u1001(*\u1001)+\u1001*,\u1001+-\u1001,.\u1001-/\u1001.0\u1001/1\u100102\u001b3\u001b", objArr);
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                Parser<DevicePowerProfile> parser = PARSER;
                if (parser == null) {
                    synchronized (DevicePowerProfile.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser = new GeneratedMessageLite.DefaultInstanceBasedParser(DEFAULT_INSTANCE);
                            PARSER = parser;
                        }
                    }
                }
                return parser;
            case GET_MEMOIZED_IS_INITIALIZED:
                return (byte) 1;
            case SET_MEMOIZED_IS_INITIALIZED:
                return null;
            default:
                throw new UnsupportedOperationException();
        }
    }
}
