/*
 * Immutable holder for a single long set at construction.
 */
package app.result.model;

public final class LongValue {
    public final long value;

    public LongValue(long value) {
        this.value = value;
    }
}
