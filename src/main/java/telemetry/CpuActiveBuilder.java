/*
 * Builds CpuActive messages: setCpuActive runs copyOnWrite so the shared default stays untouched,
 * then stores the double through CpuActive.setCpuActive, which also sets presence bit 1.
 */
package telemetry;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;

public final class CpuActiveBuilder extends GeneratedMessageLite.Builder implements MessageLiteOrBuilder {
    public final void setCpuActive(double cpuActive) {
        this.copyOnWrite();
        CpuActive.setCpuActive((CpuActive)this.instance, cpuActive);
    }

    public CpuActiveBuilder(GeneratedMessageLite defaultInstance) {
        super(defaultInstance);
    }
}
