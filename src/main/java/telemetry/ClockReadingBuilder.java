/*
 * Builds ClockReading messages: each setter runs copyOnWrite, then a static ClockReading setter
 * stores the long.
 */
package telemetry;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;

public final class ClockReadingBuilder extends GeneratedMessageLite.Builder implements MessageLiteOrBuilder {
    public ClockReadingBuilder(GeneratedMessageLite defaultInstance) {
        super(defaultInstance);
    }

    public final void setGmt(long value) {
        copyOnWrite();
        // ClockReading.setGmt also sets bit 1 of bitField0_, so gmt is marked present even when
        // the value is 0.
        ClockReading.setGmt((ClockReading) instance, value);
    }

    public final void setLocal(long value) {
        copyOnWrite();
        ClockReading.setLocal((ClockReading) instance, value);
    }
}
