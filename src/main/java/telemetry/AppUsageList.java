package telemetry;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.MessageLiteOrBuilder;

public final class AppUsageList extends
        GeneratedMessageLite implements
        MessageLiteOrBuilder {
    public AppUsageList() {
        appinfos_ = emptyProtobufList();
    }

    public static final int APPINFOS_FIELD_NUMBER = 1;
    private byte memoizedIsInitialized = 2;
    private Internal.ProtobufList<AppUsageStats> appinfos_;

    public static void addAppinfos(AppUsageList _this, AppUsageStats value) {
        value.getClass();
        _this.ensureAppinfosIsMutable();
        _this.appinfos_.add(value);
    }

    @Override
    public final Object dynamicMethod(
            MethodToInvoke method,
            Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE: {
                return new AppUsageList();
            }
            case NEW_BUILDER: {
                return new AppUsageListBuilder(getDefaultInstance());
            }
            case GET_DEFAULT_INSTANCE: {
                return DEFAULT_INSTANCE;
            }
            case BUILD_MESSAGE_INFO: {
                Object[] objects = new Object[]{
                        "appinfos_",
                        AppUsageStats.class,
                };
                String info =
                        "\u0001\u0001\u0000\u0000\u0001\u0001\u0001\u0000\u0001\u0001\u0001\u041b";
                return newMessageInfo(DEFAULT_INSTANCE, info, objects);
            }
            case GET_PARSER: {
                com.google.protobuf.Parser<AppUsageList> parser = PARSER;
                if (parser == null) {
                    synchronized (AppUsageList.class) {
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
                return memoizedIsInitialized;
            }
            case SET_MEMOIZED_IS_INITIALIZED: {
                memoizedIsInitialized = (byte) (arg0 == null ? 0 : 1);
                return null;
            }
        }
        throw new UnsupportedOperationException();
    }

    public final AppUsageStats getAppinfos(int index) {
        return appinfos_.get(index);
    }

    public final int getAppinfosCount() {
        return appinfos_.size();
    }

    private void ensureAppinfosIsMutable() {
        Internal.ProtobufList<AppUsageStats> tmp = appinfos_;
        if (!tmp.isModifiable()) {
            appinfos_ =
                    GeneratedMessageLite.mutableCopy(tmp);
        }
    }

    public static AppUsageListBuilder newBuilder() {
        return (AppUsageListBuilder) DEFAULT_INSTANCE.createBuilder();
    }


    private static final AppUsageList DEFAULT_INSTANCE;
    private static volatile com.google.protobuf.Parser<AppUsageList> PARSER;

    static {
        DEFAULT_INSTANCE = new AppUsageList();
        GeneratedMessageLite.registerDefaultInstance(
                AppUsageList.class, DEFAULT_INSTANCE);
    }

    public static AppUsageList getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }
}
