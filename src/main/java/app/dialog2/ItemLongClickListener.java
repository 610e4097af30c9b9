/*
 * Forwards a long press on a row to the adapter's ItemEventListener, passing the item at the
 * holder's current position.
 */
package app.dialog2;

import android.view.View;
import android.view.ViewGroup;

public final class ItemLongClickListener implements View.OnLongClickListener {
    public final AdapterViewHolder holder;
    public final BaseRecyclerAdapter adapter;

    public ItemLongClickListener(BaseRecyclerAdapter baseRecyclerAdapter, AdapterViewHolder adapterViewHolder, ViewGroup viewGroup) {
        this.adapter = baseRecyclerAdapter;
        this.holder = adapterViewHolder;
    }

    @Override // android.view.View.OnLongClickListener
    public final boolean onLongClick(View view) {
        BaseRecyclerAdapter baseRecyclerAdapter = this.adapter;
        if (baseRecyclerAdapter.listener == null) {
            // With no listener, returning false leaves the long press unconsumed.
            return false;
        }
        int adapterPosition = this.holder.getAdapterPosition();
        // The listener's return value decides whether the long press counts as handled.
        return baseRecyclerAdapter.listener.onItemLongClick(view, adapterPosition, baseRecyclerAdapter.items.get(adapterPosition));
    }
}
