/*
 * Wraps a single boolean, fixed when constructed and read directly.
 */
package app.callblock3;

public final class FlagHolderP {
    public final boolean value;

    public FlagHolderP(boolean v) {
        this.value = v;
    }
}
