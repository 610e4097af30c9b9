/*
 * Copies a row checkbox's new state into the adapter's SelectableItem at a fixed row position,
 * then notifies the adapter, which also resyncs the host's select-all box; getView creates a new
 * listener each time it binds a row.
 */
package scan.result.ui;

import android.widget.CompoundButton;

public final class ItemCheckListener implements CompoundButton.OnCheckedChangeListener {
        public final UninstallListAdapter adapter;
        public final int position;

        public ItemCheckListener(UninstallListAdapter adapter, int position) {
            this.adapter = adapter;
            this.position = position;
        }

        @Override
        public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            int position = this.position;
            // The position is captured when the row is bound and may be stale after a removal; a
            // position past the end is ignored.
            if (position < this.adapter.items.size()) {
                ((SelectableItem) this.adapter.items.get(position)).checked = isChecked;
                this.adapter.notifyDataSetChanged();
            }
        }
    }
