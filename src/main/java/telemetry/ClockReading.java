package telemetry;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

public final class ClockReading extends GeneratedMessageLite implements MessageLiteOrBuilder {
    private static final ClockReading DEFAULT_INSTANCE;
    public static final int GMT_FIELD_NUMBER = 1;
    public static final int LOCAL_FIELD_NUMBER = 2;
    private static volatile Parser<ClockReading> PARSER;
    private int bitField0_;
    private long gmt_;
    private long local_;

    static {
        ClockReading defaultInstance = new ClockReading();
        DEFAULT_INSTANCE = defaultInstance;
        GeneratedMessageLite.registerDefaultInstance(ClockReading.class, defaultInstance);
    }

    public ClockReading() {
    }

    public static ClockReading getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static void setGmt(ClockReading instance, long value) {
        instance.bitField0_ |= 1;
        instance.gmt_ = value;
    }

    public static void setLocal(ClockReading instance, long value) {
        instance.bitField0_ |= 2;
        instance.local_ = value;
    }

    public static ClockReadingBuilder newBuilder() {
        return (ClockReadingBuilder) DEFAULT_INSTANCE.createBuilder();
    }

    @Override
    public final Object dynamicMethod(MethodToInvoke theMethod, Object arg0, Object arg1) {
        switch (theMethod) {
            case NEW_MUTABLE_INSTANCE:
                return new ClockReading();
            case NEW_BUILDER:
                return new ClockReadingBuilder(DEFAULT_INSTANCE);
            case BUILD_MESSAGE_INFO:
                return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\u0001\u0002\u0000\u0001\u0001\u0002\u0002\u0000\u0000\u0000\u0001\u1003\u0000\u0002\u1003\u0001", new Object[]{"bitField0_", "gmt_", "local_"});
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                Parser<ClockReading> parser = PARSER;
                if (parser == null) {
                    synchronized (ClockReading.class) {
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
}
