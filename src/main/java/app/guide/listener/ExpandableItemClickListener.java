/*
 * Supplies the adapter that ExpandableClickListener reads through a cast when a row is clicked.
 */
package app.guide.listener;

import com.pelsavio.tmmssuite.consumer.main.ui.TransferLicenseAdapter;

public final class ExpandableItemClickListener extends ExpandableClickListener {
    public final TransferLicenseAdapter adapter;
    public ExpandableItemClickListener(TransferLicenseAdapter adapter) {
        this.adapter = adapter;
    }
}
