package telemetry;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

public final class SettingsInfo extends GeneratedMessageLite implements MessageLiteOrBuilder {
    public static final int AUTOMATICBRIGHTNESS_FIELD_NUMBER = 4;
    public static final int AUTOROTATESCREEN_FIELD_NUMBER = 1;
    private static final SettingsInfo DEFAULT_INSTANCE = new SettingsInfo();
    private static volatile Parser<SettingsInfo> PARSER;
    public static final int SCREENANIMATION_FIELD_NUMBER = 2;
    public static final int SCREENBRIGHTNESS_FIELD_NUMBER = 3;
    public static final int SCREENTIMEOUT_FIELD_NUMBER = 5;
    private boolean autoRotateScreen_;
    private boolean automaticBrightness_;
    private int bitField0_;
    private float screenAnimation_;
    private int screenBrightness_;
    private int screenTimeout_;

    @Override
    public final Object dynamicMethod(MethodToInvoke methodToInvoke, Object obj, Object obj2) {
        switch (methodToInvoke) {
            case NEW_MUTABLE_INSTANCE:
                return new SettingsInfo();
            case NEW_BUILDER:
                return new SettingsInfoBuilder(DEFAULT_INSTANCE);
            case BUILD_MESSAGE_INFO:
                return newMessageInfo(DEFAULT_INSTANCE, "\u0001\u0005\0\u0001\u0001\u0005\u0005\0\0\0\u0001\u1007\0\u0002\u1001\u0001\u0003\u1004\u0002\u0004\u1007\u0003\u0005\u1004\u0004", new Object[]{"bitField0_", "autoRotateScreen_", "screenAnimation_", "screenBrightness_", "automaticBrightness_", "screenTimeout_"});
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                // Lazily create the shared parser.
                Parser parser = PARSER;
                if (parser == null) {
                    synchronized (SettingsInfo.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser = new DefaultInstanceBasedParser(DEFAULT_INSTANCE);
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

    public static void setAutoRotateScreen(SettingsInfo settingsInfo, boolean value) {
        settingsInfo.bitField0_ |= 1;
        settingsInfo.autoRotateScreen_ = value;
    }

    public static void setScreenAnimation(SettingsInfo settingsInfo, float value) {
        settingsInfo.bitField0_ |= 2;
        settingsInfo.screenAnimation_ = value;
    }

    public static void setScreenBrightness(SettingsInfo settingsInfo, int value) {
        settingsInfo.bitField0_ |= 4;
        settingsInfo.screenBrightness_ = value;
    }

    public static void setAutomaticBrightness(SettingsInfo settingsInfo, boolean value) {
        settingsInfo.bitField0_ |= 8;
        settingsInfo.automaticBrightness_ = value;
    }

    public static void setScreenTimeout(SettingsInfo settingsInfo, int value) {
        settingsInfo.bitField0_ |= 16;
        settingsInfo.screenTimeout_ = value;
    }

    public static SettingsInfoBuilder newBuilder() {
        return (SettingsInfoBuilder) DEFAULT_INSTANCE.createBuilder();
    }

    public static SettingsInfo getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    static {
        GeneratedMessageLite.registerDefaultInstance(SettingsInfo.class, DEFAULT_INSTANCE);
    }
}
