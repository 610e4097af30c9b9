package app.dragsort;

import androidx.recyclerview.widget.RecyclerView;

import com.pelsavio.tmmssuite.common.widgets.draglistview.DragItemRecyclerView;

import dragsupport.ResultCallbackHolder;

import java.util.List;

/**
 * Base adapter of a drag-sortable list: holds the rows' items, gives each a stable id, and moves an
 * item when the list's drag moves its row. Rows start a drag through dragStartCallback.
 */
public abstract class DragSortAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements DragItemRecyclerView.ItemMover {
    public List<T> items;
    public long headerId = RecyclerView.NO_ID;
    public long footerId = RecyclerView.NO_ID;
    /** The id of the row that is drawn invisible while its copy is dragged. */
    public long hiddenItemId = RecyclerView.NO_ID;
    public ResultCallbackHolder dragStartCallback;

    public List<T> getData() {
        return items;
    }

    public void setData(List<T> data) {
        items = data;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /** The item's identity, so the id follows the item when rows are reordered. */
    @Override
    public long getItemId(int position) {
        return System.identityHashCode(items.get(position));
    }

    @Override
    public void moveItem(int from, int to) {
        if (from == to || from < 0 || to < 0) {
            return;
        }
        items.add(to, items.remove(from));
        notifyItemMoved(from, to);
    }
}
