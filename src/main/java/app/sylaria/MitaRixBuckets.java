/*
 * Holds three mutable lists that sort items into pending, fixed and ignored groups.
 */
package app.sylaria;

import java.util.ArrayList;

public final class MitaRixBuckets {
    public final ArrayList pendingItems = new ArrayList();
    public final ArrayList fixedItems = new ArrayList();
    public final ArrayList ignoredItems = new ArrayList();
}
