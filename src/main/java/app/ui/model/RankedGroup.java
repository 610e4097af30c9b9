package app.ui.model;

/**
 * Immutable pairing of a list position with a RankedEntry and a ShortcutUrl.
 */
public final class RankedGroup {
    public final int position;
    public final RankedEntry app;
    public final ShortcutUrl usage;

    public RankedGroup(int position, RankedEntry app, ShortcutUrl usage) {
        this.position = position;
        this.app = app;
        this.usage = usage;
    }
}
