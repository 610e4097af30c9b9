package app.ui.model;

/**
 * Immutable pairing of a list position with a PriorityItem and a ShortcutFlag.
 */
public final class PriorityGroup {
    public final int position;
    public final PriorityItem app;
    public final ShortcutFlag usage;

    public PriorityGroup(int position, PriorityItem app, ShortcutFlag usage) {
        this.position = position;
        this.app = app;
        this.usage = usage;
    }
}
