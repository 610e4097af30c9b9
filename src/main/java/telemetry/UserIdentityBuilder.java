/*
 * Builds UserIdentity messages. Each setter calls copyOnWrite and then a static UserIdentity
 * setter that rejects null through getClass() and sets one presence bit.
 */
package telemetry;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;

public final class UserIdentityBuilder extends GeneratedMessageLite.Builder implements MessageLiteOrBuilder {
    public UserIdentityBuilder(GeneratedMessageLite defaultInstance) {
        super(defaultInstance);
    }

    public final void setLguid(String value) {
        copyOnWrite();
        // lguid uses bit 2 of bitField0_, and the three hashed setters use bits 4, 8 and 16.
        UserIdentity.setLguid((UserIdentity) instance, value);
    }

    public final void setHashedSn(String value) {
        copyOnWrite();
        UserIdentity.setHashedSn((UserIdentity) instance, value);
    }

    public final void setHashedPk(String value) {
        copyOnWrite();
        UserIdentity.setHashedPk((UserIdentity) instance, value);
    }

    public final void setHashedAccountId(String value) {
        copyOnWrite();
        UserIdentity.setHashedAccountId((UserIdentity) instance, value);
    }
}
