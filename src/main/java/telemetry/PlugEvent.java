package telemetry;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

public final class PlugEvent extends GeneratedMessageLite implements MessageLiteOrBuilder {
    private int bitField0_;
    public static final int PLUGTYPE_FIELD_NUMBER = 1;
    private int plugType_;
    public static final int TIMESTAMP_FIELD_NUMBER = 2;
    private long timeStamp_;
    private static final PlugEvent DEFAULT_INSTANCE;
    private static volatile Parser PARSER;

    public static PlugEvent getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static void setPlugType(PlugEvent instance, PlugState value) {
        instance.getClass();
        instance.plugType_ = value.number;
        instance.bitField0_ |= 1;
    }

    public static void setTimestamp(PlugEvent instance, long value) {
        instance.bitField0_ |= 2;
        instance.timeStamp_ = value;
    }

    public static SensorStatsBuilder newBuilder() {
        return (SensorStatsBuilder) DEFAULT_INSTANCE.createBuilder();
    }

    @Override
    public final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg1, Object arg2) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new PlugEvent();
            case NEW_BUILDER:
                return new SensorStatsBuilder(DEFAULT_INSTANCE);
            case BUILD_MESSAGE_INFO:
                Object[] objects = new Object[]{"bitField0_", "plugType_", PlugStateVerifier.INSTANCE, "timeStamp_"};
                return newMessageInfo(DEFAULT_INSTANCE, "\u0001\u0002\0\u0001\u0001\u0002\u0002\0\0\0\u0001\u100c\0\u0002\u1002\u0001", objects);
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                Parser parser = PARSER;
                if (parser == null) {
                    synchronized(PlugEvent.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser = new GeneratedMessageLite.DefaultInstanceBasedParser(DEFAULT_INSTANCE);
                            PARSER = parser;
                        }
                    }
                }

                return parser;
            case GET_MEMOIZED_IS_INITIALIZED:
                return (byte)1;
            case SET_MEMOIZED_IS_INITIALIZED:
                return null;
            default:
                throw new UnsupportedOperationException();
        }
    }

    static {
        PlugEvent defaultInstance = new PlugEvent();
        DEFAULT_INSTANCE = defaultInstance;
        registerDefaultInstance(PlugEvent.class, defaultInstance);
    }

}
