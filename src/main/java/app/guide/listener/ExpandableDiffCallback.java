/*
 * Tells DiffUtil how an adapter's current items relate to a new list. Type 0 treats the source as
 * a TransferLicenseAdapter. Both sides are then grouped lists, flattened through getFlatItem and
 * sized with countFlatItems. Any other type compares BaseRecyclerAdapter.items index by index with
 * a plain list. Both comparison methods apply the same equality test, so a matched pair is never
 * reported as changed in content.
 */
package app.guide.listener;

import app.dialog2.BaseRecyclerAdapter;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.pelsavio.tmmssuite.consumer.main.ui.TransferLicenseAdapter;

import app.log.Logger2;

import java.util.ArrayList;
import java.util.List;

public final class ExpandableDiffCallback extends DiffUtil.Callback {
    /**
     * 0 selects the grouped TransferLicenseAdapter path, and every other value selects the flat
     * BaseRecyclerAdapter path.
     */
    public final int type;
    public final RecyclerView.Adapter source;
    /**
     * For type 0 this must be an ArrayList of groups, as it is cast and flattened. Otherwise it is
     * read directly by position.
     */
    public final List list;

    public ExpandableDiffCallback(RecyclerView.Adapter source, List list, int type) {
        this.type = type;
        this.source = source;
        this.list = list;
    }

    @Override
    public boolean areContentsTheSame(int oldPosition, int newPosition) {
        switch (this.type) {
            case 0: {
                TransferLicenseAdapter adapter = (TransferLicenseAdapter) this.source;
                // The old side is read live from adapter.groups, so the adapter must keep its old
                // groups until DiffUtil has finished computing.
                Object obj = adapter.getFlatItem(oldPosition, adapter.groups);
                Object obj2 = adapter.getFlatItem(newPosition, (ArrayList) this.list);
                Logger2.info("ExpRecyclerViewAdapter", "Old: " + oldPosition + ", " + obj);
                Logger2.info("ExpRecyclerViewAdapter", "New: " + newPosition + ", " + obj2);
                // Identity covers the both-null case. Exactly one null gives false, and otherwise
                // equals decides. For ExpandableItem that means only the group tag matters, and
                // the expanded flag is ignored.
                if(obj == obj2) {
                    return true;
                } else if(obj == null || obj2 == null) {
                    return false;
                }
                return obj.equals(obj2);
            }

            default: {
                Object obj = ((BaseRecyclerAdapter) this.source).items.get(oldPosition);
                Object obj2 = this.list.get(newPosition);
                // A null old item throws NullPointerException here, as this branch has no null
                // check.
                return obj.equals(obj2);
            }
        }
    }

    @Override
    public boolean areItemsTheSame(int oldPosition, int newPosition) {
        switch (this.type) {
            case 0: {
                TransferLicenseAdapter adapter = (TransferLicenseAdapter) this.source;
                Object obj = adapter.getFlatItem(oldPosition, adapter.groups);
                Object obj2 = adapter.getFlatItem(newPosition, (ArrayList) this.list);
                Logger2.info("ExpRecyclerViewAdapter", "Old: " + oldPosition + ", " + obj);
                Logger2.info("ExpRecyclerViewAdapter", "New: " + newPosition + ", " + obj2);
                if(obj == obj2) {
                    return true;
                } else if(obj == null || obj2 == null) {
                    return false;
                }
                return obj.equals(obj2);
            }

            default: {
                Object obj = ((BaseRecyclerAdapter) this.source).items.get(oldPosition);
                Object obj2 = this.list.get(newPosition);
                return obj.equals(obj2);
            }
        }
    }

    @Override
    public int getNewListSize() {
        switch (this.type) {
            case 0: {
                ArrayList list = (ArrayList) this.list;
                return TransferLicenseAdapter.countFlatItems(list);
            }

            default:
                return this.list.size();
        }
    }

    @Override
    public int getOldListSize() {
        switch (this.type) {
            case 0: {
                TransferLicenseAdapter adapter = (TransferLicenseAdapter) this.source;
                var list = adapter.groups;
                // The old size comes from the adapter's current groups and the new size from the
                // supplied list. Both use the same flattening.
                return TransferLicenseAdapter.countFlatItems(list);
            }

            default:
                return ((BaseRecyclerAdapter) this.source).items.size();
        }
    }
}
