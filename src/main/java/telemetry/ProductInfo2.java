package telemetry;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

public final class ProductInfo2 extends GeneratedMessageLite implements MessageLiteOrBuilder {
    public static final int CODE_FIELD_NUMBER = 1;
    private static final ProductInfo2 DEFAULT_INSTANCE;
    public static final int LPID_FIELD_NUMBER = 3;
    private static volatile Parser<ProductInfo2> PARSER;
    public static final int VERSION_FIELD_NUMBER = 2;
    public static final int VID_FIELD_NUMBER = 4;
    private int bitField0_;
    private String code_ = "";
    private String lpid_ = "";
    private String version_ = "";
    private String vid_ = "";

    static {
        ProductInfo2 defaultInstance = new ProductInfo2();
        DEFAULT_INSTANCE = defaultInstance;
        GeneratedMessageLite.registerDefaultInstance(ProductInfo2.class, defaultInstance);
    }

    public ProductInfo2() {
    }

    public static ProductInfo2 getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static void setCode(ProductInfo2 instance, String value) {
        value.getClass();
        instance.bitField0_ |= 1;
        instance.code_ = value;
    }

    public static void setVersion(ProductInfo2 instance, String value) {
        value.getClass();
        instance.bitField0_ |= 2;
        instance.version_ = value;
    }

    public static void setLpid(ProductInfo2 instance, String value) {
        value.getClass();
        instance.bitField0_ |= 4;
        instance.lpid_ = value;
    }

    public static void setVid(ProductInfo2 instance, String value) {
        value.getClass();
        instance.bitField0_ |= 8;
        instance.vid_ = value;
    }

    public static ProductInfoBuilder2 newBuilder() {
        return (ProductInfoBuilder2) DEFAULT_INSTANCE.createBuilder();
    }

    @Override
    public final Object dynamicMethod(MethodToInvoke theMethod, Object arg0, Object arg1) {
        switch (theMethod) {
            case NEW_MUTABLE_INSTANCE:
                return new ProductInfo2();
            case NEW_BUILDER:
                return new ProductInfoBuilder2(DEFAULT_INSTANCE);
            case BUILD_MESSAGE_INFO:
                return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\u0001\u0004\u0000\u0001\u0001\u0004\u0004\u0000\u0000\u0000\u0001\u1008\u0000\u0002\u1008\u0001\u0003\u1008\u0002\u0004\u1008\u0003", new Object[]{"bitField0_", "code_", "version_", "lpid_", "vid_"});
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                Parser<ProductInfo2> parser = PARSER;
                if (parser == null) {
                    synchronized (ProductInfo2.class) {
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
