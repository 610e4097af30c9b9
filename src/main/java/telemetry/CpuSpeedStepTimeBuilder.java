/*
 * Builds CpuSpeedStepTime messages: setCpuSpeedStepTime first calls copyOnWrite, so neither the
 * default instance nor a built message is changed, then CpuSpeedStepTime.setCpuSpeedStepTime
 * stores the long and sets presence bit 1.
 */
package telemetry;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;

public final class CpuSpeedStepTimeBuilder extends GeneratedMessageLite.Builder implements MessageLiteOrBuilder {
    public final void setCpuSpeedStepTime(long cpuSpeedStepTime) {
        this.copyOnWrite();
        CpuSpeedStepTime.setCpuSpeedStepTime((CpuSpeedStepTime)this.instance, cpuSpeedStepTime);
    }

    public CpuSpeedStepTimeBuilder(GeneratedMessageLite defaultInstance) {
        super(defaultInstance);
    }
}
