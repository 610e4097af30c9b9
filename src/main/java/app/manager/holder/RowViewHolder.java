/*
 * Groups the four views of a list row (spacer, title, icon and subtitle) as final fields that are
 * set once in the constructor.
 */
package app.manager.holder;

import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

public final class RowViewHolder {
    public final ImageView icon;
    public final Space spacer;
    public final TextView subtitle;
    public final TextView title;

    /**
     * Arguments come in spacer, title, icon, subtitle order, which differs from the order of the
     * field declarations.
     */
    public RowViewHolder(Space space, TextView title, ImageView icon, TextView subtitle) {
        this.spacer = space;
        this.title = title;
        this.icon = icon;
        this.subtitle = subtitle;
    }
}
