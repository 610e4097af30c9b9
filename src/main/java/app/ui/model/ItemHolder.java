/*
 * Immutable pairing of a list position with an AppEntry and its UsageRecord.
 */
package app.ui.model;

public final class ItemHolder {
    public final UsageRecord usage;
    public final int position;
    public final AppEntry app;

    public ItemHolder(int position, AppEntry app, UsageRecord usage) {
        this.position = position;
        this.app = app;
        this.usage = usage;
    }
}
