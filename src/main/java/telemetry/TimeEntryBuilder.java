/*
 * Builds ConnectionTiming messages: setStartTime and setEndTime copy the instance on write, then
 * forward to ConnectionTiming.setConnectTime and setDisconnectTime respectively.
 */
package telemetry;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;

public final class TimeEntryBuilder extends GeneratedMessageLite.Builder implements MessageLiteOrBuilder {
    public TimeEntryBuilder(GeneratedMessageLite connectionTiming) {
        super(connectionTiming);
    }

    /**
     * copyOnWrite must come first so that an instance held from an earlier build() is not mutated.
     */
    public final void setStartTime(long value) {
        copyOnWrite();
        ConnectionTiming.setConnectTime((ConnectionTiming) this.instance, value);
    }

    public final void setEndTime(long value) {
        copyOnWrite();
        ConnectionTiming.setDisconnectTime((ConnectionTiming) this.instance, value);
    }
}
