/*
 * Scalar encoder chosen by kind: 0 writes the object as a String, and any other kind writes it as
 * a Boolean. An object of a different type fails the cast.
 */
package encoders.json;

import encoders.api.ScalarContext;
import encoders.api.ScalarEncoder;

import java.io.IOException;

public final class PrimitiveEncoder implements ScalarEncoder {
    public final int kind;
    public PrimitiveEncoder(int i) {
        this.kind = i;
    }

    public void encode(Object obj, Object obj2) throws IOException {
        switch(kind) {
            case 0:
                ((ScalarContext)obj2).writeString((String)obj);
                break;
            default:
                ((ScalarContext)obj2).writeBoolean((Boolean)obj);
        }
    }
}
