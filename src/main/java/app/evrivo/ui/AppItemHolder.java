/*
 * Caches the three views of one AppListAdapter row, stored as that row's tag.
 */
package app.evrivo.ui;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

public final class AppItemHolder {
    public CheckBox checkBox;
    public ImageView icon;
    public TextView title;
}
