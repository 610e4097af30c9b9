/*
 * Holds the icon and label views for one list row.
 */
package app.lock.ui;

import android.widget.ImageView;
import android.widget.TextView;

public final class LevelItemViewHolder {
    public ImageView icon;
    public TextView label;
}
