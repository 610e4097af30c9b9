package telemetry;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

public final class ProductInfo extends GeneratedMessageLite implements MessageLiteOrBuilder {
    public static final int CODE_FIELD_NUMBER = 3;
    private static final ProductInfo DEFAULT_INSTANCE = new ProductInfo();
    public static final int GUID_FIELD_NUMBER = 5;
    private static volatile Parser<ProductInfo> PARSER;
    public static final int VERSION_FIELD_NUMBER = 4;
    private int bitField0_;
    private byte memoizedIsInitialized = 2;
    private String code_ = "";
    private String version_ = "";
    private String guid_ = "";

    @Override
    public final Object dynamicMethod(MethodToInvoke methodToInvoke, Object obj, Object obj2) {
        byte b = 1;
        switch (methodToInvoke) {
            case NEW_MUTABLE_INSTANCE:
                return new ProductInfo();
            case NEW_BUILDER:
                return new ProductInfoBuilder(DEFAULT_INSTANCE);
            case BUILD_MESSAGE_INFO:
                return newMessageInfo(DEFAULT_INSTANCE, "\u0001\u0003\0\u0001\u0003\u0005\u0003\0\0\u0003\u0003\u1508\0\u0004\u1508\u0001\u0005\u1508\u0002", new Object[]{"bitField0_", "code_", "version_", "guid_"});
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                // Lazily create the shared parser.
                Parser parser = PARSER;
                if (parser == null) {
                    synchronized (ProductInfo.class) {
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

    public static void setCode(ProductInfo productInfo, String value) {
        productInfo.getClass();
        value.getClass();
        productInfo.bitField0_ |= 1;
        productInfo.code_ = value;
    }

    public static void setVersion(ProductInfo productInfo, String value) {
        productInfo.getClass();
        value.getClass();
        productInfo.bitField0_ |= 2;
        productInfo.version_ = value;
    }

    public static void setGuid(ProductInfo productInfo, String value) {
        productInfo.getClass();
        value.getClass();
        productInfo.bitField0_ |= 4;
        productInfo.guid_ = value;
    }

    public static ProductInfoBuilder newBuilder() {
        return (ProductInfoBuilder) DEFAULT_INSTANCE.createBuilder();
    }

    public static ProductInfo getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    static {
        GeneratedMessageLite.registerDefaultInstance(ProductInfo.class, DEFAULT_INSTANCE);
    }
}
