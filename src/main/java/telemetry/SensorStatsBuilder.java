/*
 * Builds a PlugEvent: both methods cast the builder's instance to PlugEvent, so it must wrap one
 * or the cast throws ClassCastException.
 */
package telemetry;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;

public final class SensorStatsBuilder extends GeneratedMessageLite.Builder implements MessageLiteOrBuilder {
    public SensorStatsBuilder(GeneratedMessageLite GeneratedMessage) {
        super(GeneratedMessage);
    }

    public final void setSensorTime(long value) {
        copyOnWrite();
        // The value becomes the PlugEvent timestamp.
        PlugEvent.setTimestamp((PlugEvent) this.instance, value);
    }

    public final void addSensorStats(PlugState value) {
        copyOnWrite();
        PlugEvent.setPlugType((PlugEvent) this.instance, value);
    }
}
