/*
 * Transforms a resource to the requested output width and height. As a CacheKey, it also adds its
 * identity to digests.
 */
package media.cache;

import android.content.Context;

import com.bumptech.glide.load.engine.Resource;

public interface ResourceTransformation extends CacheKey {
    Resource transform(Context context, Resource resource, int outWidth, int outHeight);
}
