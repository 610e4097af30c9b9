/*
 * Holds one app's icon, title, package name, mutable rank and shortcut list, with an ordering for
 * sorting. Higher rank comes first; at equal rank titles compare alphabetically, and an empty or
 * null title goes after a non-empty one.
 */
package app.ui.model;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import java.util.ArrayList;

public final class AppEntry implements Comparable {
    public final String title;
    public int rank;
    public final Drawable icon;
    public final String packageName;
    public final ArrayList shortcuts;

    public AppEntry(Drawable icon, String title, String packageName, int rank, ArrayList shortcuts) {
        this.icon = icon;
        this.title = title;
        this.packageName = packageName;
        this.rank = rank;
        this.shortcuts = shortcuts;
    }

    @Override
    public final int compareTo(Object other) {
        AppEntry otherItem = (AppEntry) other;
        // Returning 1 when this rank is lower places this entry later, so rank 5 sorts before rank
        // 3.
        if (this.rank < otherItem.rank) return 1;
        if (this.rank > otherItem.rank) return -1;
        if (TextUtils.isEmpty(this.title)) return 1;
        if (!TextUtils.isEmpty(otherItem.title))
            return this.title.compareTo(otherItem.title);
        return -1;
    }
}
