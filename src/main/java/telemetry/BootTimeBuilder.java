/*
 * Builds a BootTime by forwarding the boot timestamp to BootTime's static setter.
 */
package telemetry;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;

public final class BootTimeBuilder extends
        GeneratedMessageLite.Builder implements
        MessageLiteOrBuilder {
    public BootTimeBuilder(GeneratedMessageLite GeneratedMessage) {
        super(GeneratedMessage);
    }

    public final void setBootTimestamp(long value) {
        // Makes the instance writable before the setter flags the field as set.
        copyOnWrite();
        BootTime.setBootTimestamp((BootTime) instance, value);
    }

}
