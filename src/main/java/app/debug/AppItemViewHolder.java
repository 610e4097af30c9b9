/*
 * Caches the four views of one app row, so the adapter looks them up once per inflated row and
 * later gets them back from the view's tag.
 */
package app.debug;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

public final class AppItemViewHolder {

    public CheckBox checkBox;

    public ImageView iconView;

    public TextView nameText;

    public TextView sizeText;
}
