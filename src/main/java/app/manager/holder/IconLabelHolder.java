/*
 * Pairs an icon view with a label view as final fields that are set once in the constructor.
 */
package app.manager.holder;

import android.widget.ImageView;
import android.widget.TextView;

public final class IconLabelHolder {
    public final ImageView icon;
    public final TextView label;

    /**
     * The text view comes before the image view in the argument list.
     */
    public IconLabelHolder(TextView textView, ImageView imageView) {
        this.icon = imageView;
        this.label = textView;
    }
}
