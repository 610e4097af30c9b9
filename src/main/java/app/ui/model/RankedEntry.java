package app.ui.model;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.google.common.util.concurrent.f;

import java.util.ArrayList;
import java.util.List;

/**
 * Sort order: higher rank first, then the f.isAllowedApp check, then title, with an empty title last.
 */
public final class RankedEntry implements Comparable {
    public final String title;
    public int rank;
    public final Drawable icon;
    public final String packageName;
    public final ArrayList shortcuts;
    public final List blockedPackages;

    public RankedEntry(Drawable icon, String title, String packageName, int rank,
                ArrayList shortcuts, List blockedPackages) {
        this.icon = icon;
        this.title = title;
        this.packageName = packageName;
        this.rank = rank;
        this.shortcuts = shortcuts;
        this.blockedPackages = blockedPackages;
    }

    public final int compareTo(Object other) {
        RankedEntry otherItem = (RankedEntry) other;
        if (this.rank < otherItem.rank) return 1;
        if (this.rank > otherItem.rank) return -1;

        List bp = this.blockedPackages;
        // Both entries are checked against this entry's blockedPackages. The other entry's list is
        // never consulted.
        boolean thisAllowed = f.isAllowedApp(this.packageName, bp);
        // With equal ranks, the entry for which f.isAllowedApp is true sorts ahead of one for which it is
        // false.
        if (thisAllowed && !f.isAllowedApp(otherItem.packageName, bp)) return -1;
        if (!f.isAllowedApp(this.packageName, bp)
            && f.isAllowedApp(otherItem.packageName, bp)) return 1;

        if (TextUtils.isEmpty(this.title)) return 1;
        if (!TextUtils.isEmpty(otherItem.title))
            return this.title.compareTo(otherItem.title);
        return -1;
    }
}
