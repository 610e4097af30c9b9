/*
 * Immutable wrapper around a single long timestamp.
 */
package app.ui.model;

public final class TimeValue {
    public final long timestamp;

    public TimeValue(long timestamp) {
        this.timestamp = timestamp;
    }
}
