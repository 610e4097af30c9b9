/*
 * Immutable holder for one boolean that is set once at construction.
 */
package app.callblock3;

public final class FlagHolderI {
    public final boolean value;

    public FlagHolderI(boolean v) {
        this.value = v;
    }
}
