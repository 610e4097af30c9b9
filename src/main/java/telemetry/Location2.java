/*
 * Two-value protobuf enum whose getNumber returns the number it is stored as on the wire: INTERNAL
 * is 0 and EXTERNAL is 1.
 */
package telemetry;

import com.google.protobuf.Internal;

public enum Location2 implements Internal.EnumLite {
    INTERNAL(0),
    EXTERNAL(1);

    public final int number;

    Location2(int value) {
        this.number = value;
    }

    @Override
    public final int getNumber() {
        return this.number;
    }
}
