/*
 * Item click listener whose callback is empty, so every list item click is ignored.
 */
package app.lock.ui;

import android.view.View;
import android.widget.AdapterView;

public final class EmptyItemClickListener implements AdapterView.OnItemClickListener {
    @Override
    public final void onItemClick(AdapterView parent, View view, int pos, long id) {
    }
}
