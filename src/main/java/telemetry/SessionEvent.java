package telemetry;

import com.google.protobuf.ByteString;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

public final class SessionEvent extends GeneratedMessageLite implements MessageLiteOrBuilder {
    public static final int DATA_FIELD_NUMBER = 4;
    private static final SessionEvent DEFAULT_INSTANCE;
    private static volatile Parser<SessionEvent> PARSER;
    public static final int PRODUCT_FIELD_NUMBER = 2;
    public static final int TIME_FIELD_NUMBER = 1;
    public static final int USER_FIELD_NUMBER = 3;
    private int bitField0_;
    private ByteString data_;
    private ProductInfo2 product_;
    private ClockReading time_;
    private UserIdentity user_;
    private byte memoizedIsInitialized;

    static {
        SessionEvent defaultInstance = new SessionEvent();
        DEFAULT_INSTANCE = defaultInstance;
        GeneratedMessageLite.registerDefaultInstance(SessionEvent.class, defaultInstance);
    }

    public SessionEvent() {
        this.memoizedIsInitialized = (byte) 2;
        this.data_ = ByteString.EMPTY;
    }

    public static SessionEvent getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static void setTime(SessionEvent instance, ClockReading value) {
        value.getClass();
        instance.time_ = value;
        instance.bitField0_ |= 1;
    }

    public static void setProduct(SessionEvent instance, ProductInfo2 value) {
        value.getClass();
        instance.product_ = value;
        instance.bitField0_ |= 2;
    }

    public static void setUser(SessionEvent instance, UserIdentity value) {
        value.getClass();
        instance.user_ = value;
        instance.bitField0_ |= 4;
    }

    public static void setData(SessionEvent instance, ByteString value) {
        value.getClass();
        instance.bitField0_ |= 8;
        instance.data_ = value;
    }

    public static SessionEventBuilder newBuilder() {
        return (SessionEventBuilder) DEFAULT_INSTANCE.createBuilder();
    }

    @Override
    public final Object dynamicMethod(MethodToInvoke theMethod, Object arg0, Object arg1) {
        switch (theMethod) {
            case NEW_MUTABLE_INSTANCE:
                return new SessionEvent();
            case NEW_BUILDER:
                return new SessionEventBuilder(DEFAULT_INSTANCE);
            case BUILD_MESSAGE_INFO:
                return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\u0001\u0004\u0000\u0001\u0001\u0004\u0004\u0000\u0000\u0003\u0001\u1509\u0000\u0002\u1509\u0001\u0003\u1009\u0002\u0004\u150a\u0003", new Object[]{"bitField0_", "time_", "product_", "user_", "data_"});
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                Parser<SessionEvent> parser = PARSER;
                if (parser == null) {
                    synchronized (SessionEvent.class) {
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
                this.memoizedIsInitialized = arg0 == null ? (byte) 0 : (byte) 1;
                return null;
            default:
                throw new UnsupportedOperationException();
        }
    }
}
