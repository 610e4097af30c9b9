package telemetry;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

public final class ProcessStats extends GeneratedMessageLite implements MessageLiteOrBuilder {
    private static final ProcessStats DEFAULT_INSTANCE = new ProcessStats();
    public static final int CPUSPEEDSTEPTIMES_FIELD_NUMBER = 2;
    private static volatile Parser<ProcessStats> PARSER;
    public static final int PROCESSNAME_FIELD_NUMBER = 1;
    private int bitField0_;
    private Internal.ProtobufList<CpuSpeedStepTime> cpuSpeedStepTimes_ = GeneratedMessageLite.emptyProtobufList();
    private String processName_ = "";

    @Override
    public final Object dynamicMethod(MethodToInvoke methodToInvoke, Object obj, Object obj2) {
        switch (methodToInvoke) {
            case NEW_MUTABLE_INSTANCE:
                return new ProcessStats();
            case NEW_BUILDER:
                return new ProcessStatsBuilder(DEFAULT_INSTANCE);
            case BUILD_MESSAGE_INFO:
                return newMessageInfo(DEFAULT_INSTANCE, "\u0001\u0002\0\u0001\u0001\u0002\u0002\0\u0001\0\u0001\u1008\0\u0002\u001b", new Object[]{"bitField0_", "processName_", "cpuSpeedStepTimes_", CpuSpeedStepTime.class});
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                // Lazily create the shared parser.
                Parser parser = PARSER;
                if (parser == null) {
                    synchronized (ProcessStats.class) {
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

    public static void setProcessName(ProcessStats processStats, String processName) {
        processStats.getClass();
        processName.getClass();
        processStats.bitField0_ |= 1;
        processStats.processName_ = processName;
    }

    public static void addCpuSpeedStepTimes(ProcessStats processStats, CpuSpeedStepTime cpuSpeedStepTime) {
        processStats.getClass();
        cpuSpeedStepTime.getClass();
        Internal.ProtobufList<CpuSpeedStepTime> protobufList = processStats.cpuSpeedStepTimes_;
        if (!protobufList.isModifiable()) {
            processStats.cpuSpeedStepTimes_ = GeneratedMessageLite.mutableCopy(protobufList);
        }
        processStats.cpuSpeedStepTimes_.add(cpuSpeedStepTime);
    }

    public static ProcessStatsBuilder newBuilder() {
        return (ProcessStatsBuilder) DEFAULT_INSTANCE.createBuilder();
    }

    public static ProcessStats getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    static {
        GeneratedMessageLite.registerDefaultInstance(ProcessStats.class, DEFAULT_INSTANCE);
    }
}
