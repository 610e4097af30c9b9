package dragsupport;

import androidx.recyclerview.widget.RecyclerView;

import com.pelsavio.tmmssuite.common.widgets.draglistview.DragListView;

/**
 * The adapter's drag-start callback: a row's drag handle hands its view holder here, and the
 * list it belongs to starts dragging it. Written for this project's drag-and-drop list widget.
 */
public final class ResultCallbackHolder {
    public final DragListView listView;

    public ResultCallbackHolder(DragListView listView) {
        this.listView = listView;
    }

    public void startDrag(RecyclerView.ViewHolder holder) {
        listView.startDrag(holder);
    }
}
