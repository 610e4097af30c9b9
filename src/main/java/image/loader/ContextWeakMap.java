/*
 * WeakHashMap subtype used as a per-Context set of loaders.
 */
package image.loader;

import java.util.WeakHashMap;

public final class ContextWeakMap extends WeakHashMap {
}
