package telemetry;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

public final class CpuSpeedStepTime extends GeneratedMessageLite implements MessageLiteOrBuilder {
    private int bitField0_;
    public static final int CPUSPEEDSTEPTIME_FIELD_NUMBER = 1;
    private long cpuSpeedStepTime_;
    private static final CpuSpeedStepTime DEFAULT_INSTANCE;
    private static volatile Parser PARSER;

    public static CpuSpeedStepTime getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static void setCpuSpeedStepTime(CpuSpeedStepTime instance, long value) {
        instance.bitField0_ |= 1;
        instance.cpuSpeedStepTime_ = value;
    }

    public static CpuSpeedStepTimeBuilder newBuilder() {
        return (CpuSpeedStepTimeBuilder) DEFAULT_INSTANCE.createBuilder();
    }

    @Override
    public final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg1, Object arg2) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new CpuSpeedStepTime();
            case NEW_BUILDER:
                return new CpuSpeedStepTimeBuilder(DEFAULT_INSTANCE);
            case BUILD_MESSAGE_INFO:
                Object[] objects = new Object[]{"bitField0_", "cpuSpeedStepTime_"};
                return newMessageInfo(DEFAULT_INSTANCE, "\u0001\u0001\0\u0001\u0001\u0001\u0001\0\0\0\u0001\u1002\0", objects);
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                Parser parser = PARSER;
                if (parser == null) {
                    synchronized(CpuSpeedStepTime.class) {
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
        CpuSpeedStepTime defaultInstance = new CpuSpeedStepTime();
        DEFAULT_INSTANCE = defaultInstance;
        registerDefaultInstance(CpuSpeedStepTime.class, defaultInstance);
    }
}
