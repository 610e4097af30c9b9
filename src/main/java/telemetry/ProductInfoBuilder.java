/*
 * Builds ProductInfo messages through copyOnWrite followed by ProductInfo's static setters, which
 * set presence bits 1, 2 and 4 in bitField0_ for code, version and guid.
 */
package telemetry;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;

public final class ProductInfoBuilder extends GeneratedMessageLite.Builder implements MessageLiteOrBuilder {
    public ProductInfoBuilder(GeneratedMessageLite productInfo) {
        super(productInfo);
    }

    /**
     * A null value throws NullPointerException before bitField0_ or the field changes, and
     * setVersion and setGuid behave the same way.
     */
    public final void setCode(String value) {
        copyOnWrite();
        ProductInfo.setCode((ProductInfo) this.instance, value);
    }

    public final void setVersion(String value) {
        copyOnWrite();
        ProductInfo.setVersion((ProductInfo) this.instance, value);
    }

    public final void setGuid(String value) {
        copyOnWrite();
        ProductInfo.setGuid((ProductInfo) this.instance, value);
    }
}
