/*
 * Mutable label, name, count and timestamp that sort newest first. A larger timestamp comes
 * earlier; at equal timestamps names compare alphabetically, with an empty or null name after a
 * non-empty one.
 */
package app.ui.model;

import android.text.TextUtils;

public final class NamedTimestamp implements Comparable {
    public String label;
    public String name;
    public int count;
    public long timestamp;

    @Override
    public final int compareTo(Object other) {
        NamedTimestamp otherItem = (NamedTimestamp) other;
        if (this.timestamp < otherItem.timestamp) return 1;
        if (this.timestamp == otherItem.timestamp) {
            if (TextUtils.isEmpty(this.name)) return 1;
            if (!TextUtils.isEmpty(otherItem.name))
                return this.name.compareTo(otherItem.name);
        }
        return -1;
    }
}
