package telemetry;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

public final class ConnectionTiming
        extends GeneratedMessageLite implements MessageLiteOrBuilder {
    public static final int CONNECTTIME_FIELD_NUMBER = 1;
    public static final int DISCONNECTTIME_FIELD_NUMBER = 2;
    private static final ConnectionTiming DEFAULT_INSTANCE;
    private static volatile Parser<ConnectionTiming> PARSER;
    private int bitField0_;
    private long connectTime_;
    private long disconnectTime_;

    public static ConnectionTiming getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static void setConnectTime(ConnectionTiming instance, long value) {
        instance.bitField0_ |= 1;
        instance.connectTime_ = value;
    }

    public static void setDisconnectTime(ConnectionTiming instance, long value) {
        instance.bitField0_ |= 2;
        instance.disconnectTime_ = value;
    }

    public static TimeEntryBuilder newBuilder() {
        return (TimeEntryBuilder) DEFAULT_INSTANCE.createBuilder();
    }

    @Override
    public final Object dynamicMethod(MethodToInvoke theMethod, Object arg0, Object arg1) {
        switch (theMethod) {
            case NEW_MUTABLE_INSTANCE:
                return new ConnectionTiming();
            case NEW_BUILDER:
                return new TimeEntryBuilder(DEFAULT_INSTANCE);
            case BUILD_MESSAGE_INFO:
                return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\u0001\u0002\u0000\u0001\u0001\u0002\u0002\u0000\u0000\u0000\u0001\u1002\u0000\u0002\u1002\u0001", new Object[]{"bitField0_", "connectTime_", "disconnectTime_"});
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                Parser<ConnectionTiming> parser = PARSER;
                if (parser == null) {
                    synchronized (ConnectionTiming.class) {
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

    static {
        ConnectionTiming defaultInstance = new ConnectionTiming();
        DEFAULT_INSTANCE = defaultInstance;
        GeneratedMessageLite.registerDefaultInstance(ConnectionTiming.class, defaultInstance);
    }
}
