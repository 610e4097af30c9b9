/*
 * Sets a zero default index and builds a BroadcastHandler with argument 0 when the class first
 * loads.
 */
package app.receiver;

public abstract class ConstantsHolder {
    public static final int DEFAULT_INDEX;

    static {
        DEFAULT_INDEX = 0;
        new BroadcastHandler(0);
    }
}
