/*
 * Builds ConnectionInfo messages: each mutator first calls copyOnWrite, so an instance already
 * returned by build() is not changed, then hands the builder's own instance to ConnectionInfo's
 * static setter.
 */
package telemetry;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;

public final class ConnectionInfoBuilder extends GeneratedMessageLite.Builder implements MessageLiteOrBuilder {
    public ConnectionInfoBuilder(GeneratedMessageLite connectionInfo) {
        super(connectionInfo);
    }

    /**
     * A null timing makes ConnectionInfo.addTime throw NullPointerException before anything is
     * appended.
     */
    public final void addTime(ConnectionTiming connectionTiming) {
        copyOnWrite();
        ConnectionInfo.addTime((ConnectionInfo) this.instance, connectionTiming);
    }

    public final void setMacAddress(String macAddress) {
        copyOnWrite();
        ConnectionInfo.setMacAddress((ConnectionInfo) this.instance, macAddress);
    }
}
