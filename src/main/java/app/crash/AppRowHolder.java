/*
 * Caches the four views of one app row, kept as the row's tag.
 */
package app.crash;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public final class AppRowHolder {
    public TextView title;
    public ImageView icon;
    public TextView detail;
    public Button actionButton;
}
