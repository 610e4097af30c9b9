package telemetry;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

public final class UserIdentity extends GeneratedMessageLite implements MessageLiteOrBuilder {
    public static final int HASHEDACCOUNTID_FIELD_NUMBER = 5;
    public static final int HASHEDPK_FIELD_NUMBER = 4;
    public static final int HASHEDSN_FIELD_NUMBER = 3;
    public static final int LGUID_FIELD_NUMBER = 2;
    private static final UserIdentity DEFAULT_INSTANCE;
    private static volatile Parser<UserIdentity> PARSER;
    public static final int TOKEN_FIELD_NUMBER = 1;
    private int bitField0_;
    private String token_ = "";
    private String lguid_ = "";
    private String hashedSN_ = "";
    private String hashedPK_ = "";
    private String hashedAccountID_ = "";

    static {
        UserIdentity defaultInstance = new UserIdentity();
        DEFAULT_INSTANCE = defaultInstance;
        GeneratedMessageLite.registerDefaultInstance(UserIdentity.class, defaultInstance);
    }

    public UserIdentity() {
    }

    public static UserIdentity getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static void setLguid(UserIdentity instance, String value) {
        value.getClass();
        instance.bitField0_ |= 2;
        instance.lguid_ = value;
    }

    public static void setHashedSn(UserIdentity instance, String value) {
        value.getClass();
        instance.bitField0_ |= 4;
        instance.hashedSN_ = value;
    }

    public static void setHashedPk(UserIdentity instance, String value) {
        value.getClass();
        instance.bitField0_ |= 8;
        instance.hashedPK_ = value;
    }

    public static void setHashedAccountId(UserIdentity instance, String value) {
        value.getClass();
        instance.bitField0_ |= 16;
        instance.hashedAccountID_ = value;
    }

    public static UserIdentityBuilder newBuilder() {
        return (UserIdentityBuilder) DEFAULT_INSTANCE.createBuilder();
    }

    @Override
    public final Object dynamicMethod(MethodToInvoke theMethod, Object arg0, Object arg1) {
        switch (theMethod) {
            case NEW_MUTABLE_INSTANCE:
                return new UserIdentity();
            case NEW_BUILDER:
                return new UserIdentityBuilder(DEFAULT_INSTANCE);
            case BUILD_MESSAGE_INFO:
                return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\u0001\u0005\u0000\u0001\u0001\u0005\u0005\u0000\u0000\u0000\u0001\u1008\u0000\u0002\u1008\u0001\u0003\u1008\u0002\u0004\u1008\u0003\u0005\u1008\u0004", new Object[]{"bitField0_", "token_", "lguid_", "hashedSN_", "hashedPK_", "hashedAccountID_"});
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                Parser<UserIdentity> parser = PARSER;
                if (parser == null) {
                    synchronized (UserIdentity.class) {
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
