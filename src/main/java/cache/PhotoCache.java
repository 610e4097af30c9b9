package cache;

import android.graphics.Bitmap;

import app.log.Logger2;

import java.util.Iterator;
import java.util.Map;

/**
 * Memory cache of decoded photos for PhotoDetailActivity. The owner fills cache with an
 * access-ordered map and sets limit; PhotoSaveTask keeps size (bytes, height times row bytes) in
 * step with every put and then calls checkSize.
 */
public final class PhotoCache {
    public Object cache;
    public long size;
    public long limit;

    /**
     * Drops the least recently used entries until the total is back within limit.
     */
    public void checkSize() {
        if (size <= limit) {
            return;
        }
        Map map = (Map) cache;
        synchronized (map) {
            Iterator iterator = map.entrySet().iterator();
            while (iterator.hasNext() && size > limit) {
                Bitmap bitmap = (Bitmap) ((Map.Entry) iterator.next()).getValue();
                if (bitmap != null) {
                    size -= (long) bitmap.getHeight() * bitmap.getRowBytes();
                }
                iterator.remove();
            }
        }
        Logger2.verbose("BitmapCache", "Clean cache. New size " + map.size());
    }
}
