package app.ui.model;

/**
 * Immutable pairing of a list position with a PriorityItem and a CustomPagerAdapter.
 */
public final class PriorityGroup {
    public final int position;
    public final PriorityItem app;
    public final CustomPagerAdapter usage;

    public PriorityGroup(int position, PriorityItem app, CustomPagerAdapter usage) {
        this.position = position;
        this.app = app;
        this.usage = usage;
    }
}
