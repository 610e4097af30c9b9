/*
 * Builds ProductInfo2 messages by pairing copyOnWrite with the matching static ProductInfo2
 * setter. That setter records one presence bit per field: code 1, version 2, lpid 4 and vid 8.
 */
package telemetry;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;

public final class ProductInfoBuilder2 extends GeneratedMessageLite.Builder implements MessageLiteOrBuilder {
    public ProductInfoBuilder2(GeneratedMessageLite defaultInstance) {
        super(defaultInstance);
    }

    public final void setCode(String value) {
        // A null value throws NullPointerException from value.getClass() inside the delegate,
        // after the copy has already been made.
        copyOnWrite();
        ProductInfo2.setCode((ProductInfo2) instance, value);
    }

    public final void setVersion(String value) {
        copyOnWrite();
        ProductInfo2.setVersion((ProductInfo2) instance, value);
    }

    public final void setLpid(String value) {
        copyOnWrite();
        ProductInfo2.setLpid((ProductInfo2) instance, value);
    }

    public final void setVid(String value) {
        copyOnWrite();
        ProductInfo2.setVid((ProductInfo2) instance, value);
    }
}
