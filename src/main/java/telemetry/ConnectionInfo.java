package telemetry;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

public final class ConnectionInfo extends GeneratedMessageLite implements MessageLiteOrBuilder {
    private static final ConnectionInfo DEFAULT_INSTANCE = new ConnectionInfo();
    public static final int MACADDRESS_FIELD_NUMBER = 1;
    private static volatile Parser<ConnectionInfo> PARSER;
    public static final int TIME_FIELD_NUMBER = 2;
    private int bitField0_;
    private byte memoizedIsInitialized = 2;
    private String macAddress_ = "";
    private Internal.ProtobufList<ConnectionTiming> time_ = GeneratedMessageLite.emptyProtobufList();

    @Override
    public final Object dynamicMethod(MethodToInvoke methodToInvoke, Object obj, Object obj2) {
        byte b = 1;
        switch (methodToInvoke) {
            case NEW_MUTABLE_INSTANCE:
                return new ConnectionInfo();
            case NEW_BUILDER:
                return new ConnectionInfoBuilder(DEFAULT_INSTANCE);
            case BUILD_MESSAGE_INFO:
                return newMessageInfo(DEFAULT_INSTANCE, "\u0001\u0002\0\u0001\u0001\u0002\u0002\0\u0001\u0001\u0001\u1508\0\u0002\u001b", new Object[]{"bitField0_", "macAddress_", "time_", ConnectionTiming.class});
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                // Lazily create the shared parser.
                Parser parser = PARSER;
                if (parser == null) {
                    synchronized (ConnectionInfo.class) {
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

    public static void setMacAddress(ConnectionInfo connectionInfo, String value) {
        connectionInfo.getClass();
        value.getClass();
        connectionInfo.bitField0_ |= 1;
        connectionInfo.macAddress_ = value;
    }

    public static void addTime(ConnectionInfo connectionInfo, ConnectionTiming connectionTiming) {
        connectionInfo.getClass();
        connectionTiming.getClass();
        Internal.ProtobufList<ConnectionTiming> protobufList = connectionInfo.time_;
        if (!protobufList.isModifiable()) {
            connectionInfo.time_ = GeneratedMessageLite.mutableCopy(protobufList);
        }
        connectionInfo.time_.add(connectionTiming);
    }

    public static ConnectionInfoBuilder newBuilder() {
        return (ConnectionInfoBuilder) DEFAULT_INSTANCE.createBuilder();
    }

    public static ConnectionInfo getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    static {
        GeneratedMessageLite.registerDefaultInstance(ConnectionInfo.class, DEFAULT_INSTANCE);
    }
}
