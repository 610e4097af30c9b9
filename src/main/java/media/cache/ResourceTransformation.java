package media.cache;

import android.content.Context;

import l1.AppManagerFragment;

public interface ResourceTransformation extends CacheKey {
    /**
     * Returns a resource transformed to outWidth by outHeight. As a CacheKey, it also contributes
     * to the cache digest.
     */
    AppManagerFragment transform(Context context, AppManagerFragment resource, int outWidth, int outHeight);
}
