/*
 * One app's icon, label, package name and a checked flag that starts false.
 */
package app.billing2;

import android.graphics.drawable.Drawable;

public final class AppItem {
    public boolean checked = false;
    public Drawable icon;
    public String label;
    public String packageName;
}
