/*
 * Builds CpuSpeed messages: setCpuSpeed calls copyOnWrite before CpuSpeed.setCpuSpeed stores the
 * double and ORs 1 into its bit field, keeping the default instance unmodified.
 */
package telemetry;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;

public final class CpuSpeedBuilder extends GeneratedMessageLite.Builder implements MessageLiteOrBuilder {
    public final void setCpuSpeed(double value) {
        this.copyOnWrite();
        CpuSpeed.setCpuSpeed((CpuSpeed)this.instance, value);
    }

    public CpuSpeedBuilder(GeneratedMessageLite defaultInstance) {
        super(defaultInstance);
    }
}
