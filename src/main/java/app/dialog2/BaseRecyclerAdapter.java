/*
 * Base RecyclerView adapter that inflates one fixed layout per row and leaves the binding of each
 * item to subclasses through bindItem. Rows are created in onCreateViewHolder and bound through
 * either onBindViewHolder overload. Clicks and long presses go to ItemClickListener and
 * ItemLongClickListener, which read items and listener from this adapter when the event happens,
 * so either field can be replaced at any time.
 */
package app.dialog2;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.guide.listener.DebouncedClickListener;

import com.pelsavio.uicomponent.BaseListActivity;

import java.util.List;

public abstract class BaseRecyclerAdapter extends RecyclerView.Adapter {
    public final FragmentActivity activity;
    public ItemEventListener listener;
    public final int layoutResId;
    public List items;

    /**
     * Leaves items null, so getItemCount reports 0 until a subclass assigns the list.
     */
    public BaseRecyclerAdapter(BaseListActivity baseListActivity, int i) {
        this.activity = baseListActivity;
        LayoutInflater.from(baseListActivity);
        this.layoutResId = i;
    }

    public BaseRecyclerAdapter(FragmentActivity fragmentActivity, int i, List list) {
        this.activity = fragmentActivity;
        LayoutInflater.from(fragmentActivity);
        this.layoutResId = i;
        this.items = list;
    }

    /**
     * The payload list is null when called from the two-argument bind; otherwise it is
     * RecyclerView's payload list, which is empty for a full rebind, so implementations must treat
     * both null and empty as a full bind.
     */
    public abstract void bindItem(AdapterViewHolder adapterViewHolder, Object obj, List list);

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public final int getItemCount() {
        List list = this.items;
        if (list != null) {
            return list.size();
        }
        return 0;
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        AdapterViewHolder adapterViewHolder = (AdapterViewHolder) viewHolder;
        bindItem(adapterViewHolder, this.items.get(i), null);
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        int viewType = AdapterViewHolder.VIEW_TYPE;
        // attachToRoot is false because RecyclerView adds the row to the parent itself; passing
        // the parent still lets the layout's own size attributes resolve.
        View inflate = LayoutInflater.from(this.activity).inflate(this.layoutResId, viewGroup, false);
        AdapterViewHolder adapterViewHolder = new AdapterViewHolder(inflate);
        adapterViewHolder.rootView = inflate;
        // Each holder gets its own empty view cache.
        adapterViewHolder.views = new SparseArray();
        inflate.setTag(adapterViewHolder);
        // Listeners are attached once per created holder rather than on every bind; they look up
        // the position at click time, so reused holders need no rewiring.
        inflate.setOnClickListener(new DebouncedClickListener(new ItemClickListener(this, adapterViewHolder, viewGroup)));
        inflate.setOnLongClickListener(new ItemLongClickListener(this, adapterViewHolder, viewGroup));
        return adapterViewHolder;
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i, List list) {
        AdapterViewHolder adapterViewHolder = (AdapterViewHolder) viewHolder;
        bindItem(adapterViewHolder, this.items.get(i), list);
    }
}
