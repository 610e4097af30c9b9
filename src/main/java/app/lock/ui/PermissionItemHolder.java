package app.lock.ui;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * View cache for one row of the permissions dialog list; every field starts null.
 */
public final class PermissionItemHolder {
    public ImageView icon;
    public TextView label;
    public TextView summary;
}
