/*
 * Callbacks for row taps and long presses; the two methods take their arguments in different
 * orders.
 */
package app.dialog2;

import android.view.View;
import android.view.ViewGroup;

public interface ItemEventListener {
    void onItemClick(ViewGroup viewGroup, View view, Object obj, int i);

    boolean onItemLongClick(View view, int i, Object obj);
}
