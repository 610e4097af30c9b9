/*
 * Click handler that flips the expanded flag of the group row at its position in a
 * TransferLicenseAdapter, only while the adapter's clickEnabled is set. Any row that is not an
 * ExpandableItem is ignored.
 */
package app.guide.listener;

import android.view.View;

import com.pelsavio.tmmssuite.consumer.main.ui.TransferLicenseAdapter;

public abstract class ExpandableClickListener implements View.OnClickListener {
    /**
     * Set by whoever binds the row, and read at click time. It defaults to 0.
     */
    public int position;
    public void onClick(View v) {
        int pos = this.position;
        // The cast means only ExpandableItemClickListener can use this base, and any other
        // subclass throws ClassCastException on click.
        TransferLicenseAdapter adapter = ((ExpandableItemClickListener) this).adapter;
        if(adapter.clickEnabled) {
            Object flatItem = adapter.getFlatItem(pos, adapter.groups);
            if(flatItem instanceof ExpandableItem) {
                ExpandableItem expItem = (ExpandableItem) flatItem;
                expItem.expanded = !expItem.expanded;
                // Rebinds every row, not just the clicked one.
                adapter.notifyDataSetChanged();
            }
        }
    }
}
