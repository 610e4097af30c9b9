/*
 * Lets protobuf check whether a raw int is a known Location2 number.
 */
package telemetry;

import com.google.protobuf.Internal;

public final class LocationVerifier implements Internal.EnumVerifier {
    public static final LocationVerifier INSTANCE = new LocationVerifier();

    @Override
    public final boolean isInRange(int values) {
        Location2 location;
        if (values == 0) {
            location = Location2.INTERNAL;
        } else {
            // Only 0 and 1 map to a constant; any other value, such as 2 or -1, leaves location
            // null, so isInRange returns false.
            location = values != 1 ? null : Location2.EXTERNAL;
        }
        return location != null;
    }
}
