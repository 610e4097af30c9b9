/*
 * Holds a recycled row's ImageView so DrawableAdapter can reach it through the view's tag.
 */
package scan.result.ui;

import android.widget.ImageView;

public final class IconViewHolder {
    public ImageView icon;

    public IconViewHolder() {
    }
}
