/*
 * Treats a PlugState wire number as valid when it maps to a constant: 0 and 1 pass, while 2 or -1
 * fail.
 */
package telemetry;

import com.google.protobuf.Internal;

public final class PlugStateVerifier implements Internal.EnumVerifier {
    public static final PlugStateVerifier INSTANCE = new PlugStateVerifier();

    @Override
    public final boolean isInRange(int i) {
        PlugState state = i == 0 ? PlugState.PLUGGED : i == 1 ? PlugState.UNPLUGGED : null;
        return state != null;
    }
}
