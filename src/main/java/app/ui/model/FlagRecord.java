/*
 * Immutable record of flags, a level, a timestamp and a label; the constructor takes flags and
 * level before timestamp and label.
 */
package app.ui.model;

public final class FlagRecord {
    public final int level;
    public final String label;
    public final int flags;
    public final long timestamp;

    public FlagRecord(int flags, int level, long timestamp, String label) {
        this.flags = flags;
        this.level = level;
        this.label = label;
        this.timestamp = timestamp;
    }
}
