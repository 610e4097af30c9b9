package app.ui.model;

/**
 * Immutable pairing of a list position with a RankedEntry and an ExperimentGroupB.
 */
public final class RankedGroup {
    public final int position;
    public final RankedEntry app;
    public final ExperimentGroupB usage;

    public RankedGroup(int position, RankedEntry app, ExperimentGroupB usage) {
        this.position = position;
        this.app = app;
        this.usage = usage;
    }
}
