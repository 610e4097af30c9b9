package telemetry;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

public final class CpuActive extends GeneratedMessageLite implements MessageLiteOrBuilder {
    private int bitField0_;
    public static final int CPUACTIVE_FIELD_NUMBER = 1;
    private double cpuActive_;
    private static final CpuActive DEFAULT_INSTANCE;
    private static volatile Parser PARSER;

    public static CpuActive getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static void setCpuActive(CpuActive instance, double value) {
        instance.bitField0_ |= 1;
        instance.cpuActive_ = value;
    }

    public static CpuActiveBuilder newBuilder() {
        return (CpuActiveBuilder) DEFAULT_INSTANCE.createBuilder();
    }

    @Override
    public final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg1, Object arg2) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new CpuActive();
            case NEW_BUILDER:
                return new CpuActiveBuilder(DEFAULT_INSTANCE);
            case BUILD_MESSAGE_INFO:
                Object[] objects = new Object[]{"bitField0_", "cpuActive_"};
                return newMessageInfo(DEFAULT_INSTANCE, "\u0001\u0001\0\u0001\u0001\u0001\u0001\0\0\0\u0001\u1000\0", objects);
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                Parser parser = PARSER;
                if (parser == null) {
                    synchronized(CpuActive.class) {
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
        CpuActive defaultInstance = new CpuActive();
        DEFAULT_INSTANCE = defaultInstance;
        registerDefaultInstance(CpuActive.class, defaultInstance);
    }
}
