/*
 * An LruCache whose mode 0 weighs each bitmap by its byte size, so maxSize is a byte budget; other
 * modes keep LruCache's default weight.
 */
package app.messages;

import android.graphics.Bitmap;

import android.util.LruCache;

public final class BitmapSizeCalculator extends LruCache {
    public final int mode;

    public BitmapSizeCalculator(int maxSize, int mode) {
        super(maxSize);
        this.mode = mode;
    }

    @Override
    public int sizeOf(Object key, Object value) {
        switch (mode) {
            case 0: {
                String path = (String) key;
                Bitmap bitmap = (Bitmap) value;
                // For example, 400 row bytes times height 100 counts as 40000.
                return bitmap.getRowBytes() * bitmap.getHeight();
            }
            default:
                return super.sizeOf(key, value);
        }
    }
}
