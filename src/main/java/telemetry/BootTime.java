package telemetry;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;

public final class BootTime extends
        GeneratedMessageLite implements
        MessageLiteOrBuilder {
    public BootTime() {
    }

    public static final int BOOTTIMESTAMP_FIELD_NUMBER = 1;
    private long bootTimestamp_;

    @Override
    public final Object dynamicMethod(
            MethodToInvoke method,
            Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE: {
                return new BootTime();
            }
            case NEW_BUILDER: {
                return new BootTimeBuilder(getDefaultInstance());
            }
            case GET_DEFAULT_INSTANCE: {
                return DEFAULT_INSTANCE;
            }
            case BUILD_MESSAGE_INFO: {
                Object[] objects = new Object[]{
                        "bitField0_",
                        "bootTimestamp_",
                };
                String info =
                        "\u0001\u0001\u0000\u0001\u0001\u0001\u0001\u0000\u0000\u0000\u0001\u1002\u0000";
                return newMessageInfo(DEFAULT_INSTANCE, info, objects);
            }
            case GET_PARSER: {
                com.google.protobuf.Parser<BootTime> parser = PARSER;
                if (parser == null) {
                    synchronized (BootTime.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser =
                                    new DefaultInstanceBasedParser(
                                            DEFAULT_INSTANCE);
                            PARSER = parser;
                        }
                    }
                }
                return parser;
            }
            case GET_MEMOIZED_IS_INITIALIZED: {
                return (byte) 1;
            }
            case SET_MEMOIZED_IS_INITIALIZED: {
                return null;
            }
        }
        throw new UnsupportedOperationException();
    }

    private int bitField0_;

    public static BootTimeBuilder newBuilder() {
        return (BootTimeBuilder) DEFAULT_INSTANCE.createBuilder();
    }

    public static void setBootTimestamp(BootTime _this, long value) {
        _this.bitField0_ |= 0x00000001;
        _this.bootTimestamp_ = value;
    }


    private static final BootTime DEFAULT_INSTANCE;
    private static volatile com.google.protobuf.Parser<BootTime> PARSER;

    static {
        DEFAULT_INSTANCE = new BootTime();
        GeneratedMessageLite.registerDefaultInstance(
                BootTime.class, DEFAULT_INSTANCE);
    }

    public static BootTime getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }
}
