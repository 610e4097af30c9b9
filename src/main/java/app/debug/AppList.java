/*
 * Wraps an ArrayList, keeping the given reference itself rather than a copy.
 */
package app.debug;

import java.util.ArrayList;

public final class AppList {
    public final ArrayList items;

    public AppList(ArrayList list) {
        items = list;
    }
}
