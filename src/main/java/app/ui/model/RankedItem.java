/*
 * Immutable pairing of a rank with a ListState and a NamedTimestamp; the constructor takes the
 * rank first.
 */
package app.ui.model;

public final class RankedItem {
    public final ListState state;
    public final NamedTimestamp item;
    public final int rank;

    public RankedItem(int rank, ListState state, NamedTimestamp item) {
        this.rank = rank;
        this.state = state;
        this.item = item;
    }
}
