/*
 * Carries a cache key, target view and decoded bitmap to ImageHandler.
 */
package app.messages;

import android.graphics.Bitmap;
import android.widget.ImageView;

public final class ImageRequest {
    public String key;
    public ImageView view;
    public Bitmap bitmap;
}
