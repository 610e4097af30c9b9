/*
 * Exposes one static raw HashMap for sharing entries across the app.
 */
package app.task4;

import java.util.HashMap;

public abstract class SharedMaps {
    public static final HashMap cache = new HashMap();
}
