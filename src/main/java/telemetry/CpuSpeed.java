package telemetry;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

public final class CpuSpeed extends GeneratedMessageLite implements MessageLiteOrBuilder {
    private int bitField0_;
    public static final int CPUSPEED_FIELD_NUMBER = 1;
    private double cpuSpeed_;
    private static final CpuSpeed DEFAULT_INSTANCE;
    private static volatile Parser PARSER;

    public static CpuSpeed getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static void setCpuSpeed(CpuSpeed instance, double value) {
        instance.bitField0_ |= 1;
        instance.cpuSpeed_ = value;
    }

    public static CpuSpeedBuilder newBuilder() {
        return (CpuSpeedBuilder) DEFAULT_INSTANCE.createBuilder();
    }

    @Override
    public final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg1, Object arg2) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new CpuSpeed();
            case NEW_BUILDER:
                return new CpuSpeedBuilder(DEFAULT_INSTANCE);
            case BUILD_MESSAGE_INFO:
                Object[] objects = new Object[]{"bitField0_", "cpuSpeed_"};
                return newMessageInfo(DEFAULT_INSTANCE, "\u0001\u0001\0\u0001\u0001\u0001\u0001\0\0\0\u0001\u1000\0", objects);
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                Parser parser = PARSER;
                if (parser == null) {
                    synchronized(CpuSpeed.class) {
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
        CpuSpeed defaultInstance = new CpuSpeed();
        DEFAULT_INSTANCE = defaultInstance;
        registerDefaultInstance(CpuSpeed.class, defaultInstance);
    }
}
