/*
 * Plug states whose wire numbers are 0 for PLUGGED and 1 for UNPLUGGED.
 */
package telemetry;

import com.google.protobuf.Internal;

public enum PlugState implements Internal.EnumLite {
    PLUGGED(0),
    UNPLUGGED(1);
    
    public final int number;

    @Override
    public final int getNumber() {
        return this.number;
    }

    private PlugState(int i) {
        this.number = i;
    }
}
