/*
 * Assembles a SessionEvent from nested builders. Each nested builder is built when its setter is
 * called, and the resulting message is stored on the working copy from copyOnWrite, alongside the
 * raw data bytes.
 */
package telemetry;

import com.google.protobuf.ByteString;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;

public final class SessionEventBuilder extends GeneratedMessageLite.Builder implements MessageLiteOrBuilder {
    public SessionEventBuilder(GeneratedMessageLite defaultInstance) {
        super(defaultInstance);
    }

    public final void setTime(ClockReadingBuilder clockReadingBuilder) {
        copyOnWrite();
        // build() takes a snapshot of the clock builder now, so later changes to that builder do
        // not reach this event. A null builder throws before anything is stored.
        SessionEvent.setTime((SessionEvent) instance, (ClockReading) clockReadingBuilder.build());
    }

    public final void setProduct(ProductInfoBuilder2 productInfoBuilder) {
        copyOnWrite();
        SessionEvent.setProduct((SessionEvent) instance, (ProductInfo2) productInfoBuilder.build());
    }

    public final void setUser(UserIdentityBuilder userIdentityBuilder) {
        copyOnWrite();
        SessionEvent.setUser((SessionEvent) instance, (UserIdentity) userIdentityBuilder.build());
    }

    public final void setData(ByteString value) {
        copyOnWrite();
        SessionEvent.setData((SessionEvent) instance, value);
    }
}
