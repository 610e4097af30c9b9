/*
 * Display item for an app. Index, title, package name and icon are fixed, while selected can
 * change and starts false, so every new item begins unselected.
 */
package app.ui.model;

import android.graphics.drawable.Drawable;

public final class IconItem {
    public final Drawable icon;
    public final String title;
    public final String packageName;
    public final int index;
    public boolean selected;

    public IconItem(int index, String title, String packageName, Drawable icon) {
        this.index = index;
        this.title = title;
        this.packageName = packageName;
        this.icon = icon;
        this.selected = false;
    }
}
