/*
 * Maps package names to a CategoryType, where an absent package counts as normal but never as
 * shared.
 */
package app.callbacks2;

import java.util.HashMap;

public final class CategoryMap extends HashMap {

    public boolean isNormal(String pkg) {
        if (!containsKey(pkg)) {
            return true;
        }
        return get(pkg) == CategoryType.NORMAL;
    }

    public boolean isShared(String pkg) {
        if (!containsKey(pkg)) {
            return false;
        }
        return get(pkg) == CategoryType.SHARE;
    }
}
