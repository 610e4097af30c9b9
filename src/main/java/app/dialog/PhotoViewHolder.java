/*
 * Caches the four views of one photo row so recycled rows skip findViewById lookups.
 */
package app.dialog;

import android.widget.ImageView;
import android.widget.TextView;

public final class PhotoViewHolder
{
    public TextView nameText;
    public TextView dateText;
    public ImageView overlay;
    public ImageView thumbnail;
}
