/*
 * Returns null for every key, tag and loader; subclasses override transform to produce a real
 * result.
 */
package app.layout.state;

import image.loader.ContextAwareLoader;
import image.loader.LoaderKey;
import image.transform.TransformResult;
import image.view.ViewTag;

/**
 * Base class whose default transformation yields no result.
 */
public abstract class BaseTransformer {

    public TransformResult transform(LoaderKey loaderKey, ViewTag viewTag,
                                     ContextAwareLoader loader) {
        return null;
    }
}
