package telemetry;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

public final class SystemSnapshot extends GeneratedMessageLite implements MessageLiteOrBuilder {
    private AppUsageList appsInfo_;
    private int bitField0_;
    private DeviceSnapshot deviceInfo_;
    private DevicePowerProfile deviceMetaInfo_;
    private ProductInfo productInfo_;
    private SettingsInfo settingsInfo_;
    private long timePeriod_;
    private long timeStamp_;
    private byte memoizedIsInitialized = 2;
    private String uUID_ = "";
    private String versionName_ = "";

    public static final int APPSINFO_FIELD_NUMBER = 8;
    public static final int DEVICEINFO_FIELD_NUMBER = 6;
    public static final int DEVICEMETAINFO_FIELD_NUMBER = 5;
    private static volatile Parser<SystemSnapshot> PARSER;
    public static final int PRODUCTINFO_FIELD_NUMBER = 9;
    public static final int SETTINGSINFO_FIELD_NUMBER = 7;
    public static final int TIMEPERIOD_FIELD_NUMBER = 4;
    public static final int TIMESTAMP_FIELD_NUMBER = 3;
    public static final int UUID_FIELD_NUMBER = 1;
    public static final int VERSIONNAME_FIELD_NUMBER = 2;
    private static final SystemSnapshot DEFAULT_INSTANCE = new SystemSnapshot();

    @Override
    public final Object dynamicMethod(MethodToInvoke methodToInvoke, Object obj, Object obj2) {
        byte b = 1;
        switch (methodToInvoke) {
            case NEW_MUTABLE_INSTANCE:
                return new SystemSnapshot();
            case NEW_BUILDER:
                return new PowerReportBuilder(DEFAULT_INSTANCE);
            case BUILD_MESSAGE_INFO:
                Object[] objArr = {"bitField0_", "uUID_", "versionName_", "timeStamp_", "timePeriod_", "deviceMetaInfo_", "deviceInfo_", "settingsInfo_", "appsInfo_", "productInfo_"};
                return newMessageInfo(DEFAULT_INSTANCE, "\u0001\t\0\u0001\u0001\t\t\0\0\u0007\u0001\u1508\0\u0002\u1508\u0001\u0003\u1503\u0002\u0004\u1503\u0003\u0005\u1009\u0004\u0006\u1409\u0005\u0007\u1009\u0006\b\u1409\u0007\t\u1409\b", objArr);
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                // Lazily create the shared parser.
                Parser parser = PARSER;
                if (parser == null) {
                    synchronized (SystemSnapshot.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser = new DefaultInstanceBasedParser(DEFAULT_INSTANCE);
                            PARSER = parser;
                        }
                    }
                }
                return parser;
            case GET_MEMOIZED_IS_INITIALIZED:
                return Byte.valueOf(this.memoizedIsInitialized);
            case SET_MEMOIZED_IS_INITIALIZED:
                if (obj == null) {
                    b = 0;
                }
                this.memoizedIsInitialized = b;
                return null;
            default:
                throw new UnsupportedOperationException();
        }
    }

    public static void setUuid(SystemSnapshot systemSnapshot, String uuid) {
        systemSnapshot.getClass();
        uuid.getClass();
        systemSnapshot.bitField0_ |= 1;
        systemSnapshot.uUID_ = uuid;
    }

    public static void setVersionName(SystemSnapshot systemSnapshot, String versionName){
        systemSnapshot.getClass();
        versionName.getClass();
        systemSnapshot.bitField0_ |= 2;
        systemSnapshot.versionName_ = versionName;
    }

    public static void setTimeStamp(SystemSnapshot systemSnapshot, long timeStamp) {
        systemSnapshot.bitField0_ |= 4;
        systemSnapshot.timeStamp_ = timeStamp;
    }

    public static void setTimePeriod(SystemSnapshot systemSnapshot, long timePeriod) {
        systemSnapshot.bitField0_ |= 8;
        systemSnapshot.timePeriod_ = timePeriod;
    }

    public static void setDeviceMetaInfo(SystemSnapshot systemSnapshot, DevicePowerProfile powerProfile) {
        systemSnapshot.getClass();
        powerProfile.getClass();
        systemSnapshot.deviceMetaInfo_ = powerProfile;
        systemSnapshot.bitField0_ |= 16;
    }

    public static void setDeviceInfo(SystemSnapshot systemSnapshot, DeviceSnapshot deviceSnapshot) {
        systemSnapshot.getClass();
        deviceSnapshot.getClass();
        systemSnapshot.deviceInfo_ = deviceSnapshot;
        systemSnapshot.bitField0_ |= 32;
    }

    public static void setSettingsInfo(SystemSnapshot systemSnapshot, SettingsInfo settingsInfo) {
        systemSnapshot.getClass();
        settingsInfo.getClass();
        systemSnapshot.settingsInfo_ = settingsInfo;
        systemSnapshot.bitField0_ |= 64;
    }

    public static void setAppsInfo(SystemSnapshot systemSnapshot, AppUsageList appUsageList) {
        systemSnapshot.getClass();
        appUsageList.getClass();
        systemSnapshot.appsInfo_ = appUsageList;
        systemSnapshot.bitField0_ |= 128;
    }

    public static void setProductInfo(SystemSnapshot systemSnapshot, ProductInfo productInfo) {
        systemSnapshot.getClass();
        productInfo.getClass();
        systemSnapshot.productInfo_ = productInfo;
        systemSnapshot.bitField0_ |= 256;
    }

    public static PowerReportBuilder newBuilder() {
        return (PowerReportBuilder) DEFAULT_INSTANCE.createBuilder();
    }

    public static SystemSnapshot getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    static {
        GeneratedMessageLite.registerDefaultInstance(SystemSnapshot.class, DEFAULT_INSTANCE);
    }
}
