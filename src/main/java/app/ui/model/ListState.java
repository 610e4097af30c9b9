/*
 * Immutable snapshot of a list: an enabled flag, a total, an index and the entry list. The list
 * reference is final, but the list's contents can still change.
 */
package app.ui.model;

import java.util.ArrayList;

public final class ListState {
    public final boolean enabled;
    public final int index;
    public final ArrayList entries;
    public final int total;

    public ListState(boolean enabled, int total, int index, ArrayList entries) {
        this.enabled = enabled;
        this.total = total;
        this.index = index;
        this.entries = entries;
    }
}
