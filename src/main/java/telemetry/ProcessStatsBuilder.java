/*
 * Builds ProcessStats messages: each mutator calls copyOnWrite, then forwards to ProcessStats'
 * static method, which either sets presence bit 1 for the name or appends to the speed-step list.
 */
package telemetry;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;

public final class ProcessStatsBuilder extends GeneratedMessageLite.Builder implements MessageLiteOrBuilder {
    public ProcessStatsBuilder(GeneratedMessageLite processStats) {
        super(processStats);
    }

    /**
     * A null entry throws NullPointerException, and an unmodifiable list is copied before the
     * append.
     */
    public final void addCpuSpeedStepTimes(CpuSpeedStepTime cpuSpeedStepTime) {
        copyOnWrite();
        ProcessStats.addCpuSpeedStepTimes((ProcessStats) this.instance, cpuSpeedStepTime);
    }

    public final void setProcessName(String processName) {
        copyOnWrite();
        ProcessStats.setProcessName((ProcessStats) this.instance, processName);
    }
}
