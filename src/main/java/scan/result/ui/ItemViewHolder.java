/*
 * Caches one row's child views in the row's tag, so recycled rows skip the findViewById lookups.
 */
package scan.result.ui;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

public final class ItemViewHolder {
    public TextView nameView;
    public ImageView iconView;
    public CheckBox checkBox;
    public TextView warningView;
    public TextView actionView;
}
