/*
 * Forwards a row click to the adapter's ItemEventListener, passing the parent, the clicked view,
 * the item and its position; clicks with no listener set are ignored.
 */
package app.dialog2;

import android.view.View;
import android.view.ViewGroup;

public final class ItemClickListener implements View.OnClickListener {
    public final AdapterViewHolder holder;
    public final BaseRecyclerAdapter adapter;
    public final ViewGroup parent;

    public ItemClickListener(BaseRecyclerAdapter baseRecyclerAdapter, AdapterViewHolder adapterViewHolder, ViewGroup viewGroup) {
        this.adapter = baseRecyclerAdapter;
        this.holder = adapterViewHolder;
        this.parent = viewGroup;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        BaseRecyclerAdapter baseRecyclerAdapter = this.adapter;
        if (baseRecyclerAdapter.listener != null) {
            // The position is read when the click happens rather than when the row was bound, so
            // the item passed is the one the holder shows now.
            int adapterPosition = this.holder.getAdapterPosition();
            baseRecyclerAdapter.listener.onItemClick(this.parent, view, baseRecyclerAdapter.items.get(adapterPosition), adapterPosition);
        }
    }
}
