/*
 * Holds a name, a mutable level and rank, and a shortcut list. Sorting puts higher rank first,
 * then higher level, then names alphabetically, with an empty or null name after a non-empty one.
 * For example, rank 2 level 1 precedes rank 2 level 0, which precedes rank 1 level 9.
 */
package app.ui.model;

import android.text.TextUtils;

import java.util.ArrayList;

public final class PriorityItem implements Comparable {
    public final String name;
    public int level;
    public int rank;
    public final ArrayList shortcuts;

    public PriorityItem(String name, int level, int rank, ArrayList shortcuts) {
        this.name = name;
        this.level = level;
        this.rank = rank;
        this.shortcuts = shortcuts;
    }

    @Override
    public final int compareTo(Object other) {
        PriorityItem otherItem = (PriorityItem) other;
        if (this.rank < otherItem.rank) return 1;
        if (this.rank > otherItem.rank) return -1;
        if (this.level < otherItem.level) return 1;
        if (this.level > otherItem.level) return -1;
        if (TextUtils.isEmpty(this.name)) return 1;
        if (!TextUtils.isEmpty(otherItem.name))
            return this.name.compareTo(otherItem.name);
        return -1;
    }
}
