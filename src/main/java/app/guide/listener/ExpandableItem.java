/*
 * Group row of an expandable list: its tag, its children and whether it is open. Equality depends
 * on the tag alone, so the same group matches across lists whatever its expanded state or
 * children.
 */
package app.guide.listener;

import com.pelsavio.tmmssuite.consumer.main.ui.GroupTag;

import java.util.ArrayList;

public final class ExpandableItem {
    public ArrayList children;
    public boolean expanded;
    public GroupTag item;
    public boolean equals(Object o) {
        if(o != null) {
            if(o == this) {
                return true;
            }
            if(o instanceof ExpandableItem) {
                ExpandableItem other = (ExpandableItem) o;
                // Throws NullPointerException when the other item's tag is null.
                return other.item.equals(item);
            }
        }
        return false;
    }
    public String toString() {
        return ("[Expanded: " + expanded) + ", " + item + "]";
    }
}
