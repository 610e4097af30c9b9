/*
 * Adds drag-to-reorder to a RecyclerView through an ItemTouchHelper, attached in the constructor
 * with a drag-only callback. When the helper selects a row for dragging, the callback records the
 * start position, starts the drag item at the row's centre, hides the row and tells the listener.
 * Each move asks the adapter, which must implement ItemMover, to move the item and records the new
 * position. Drawing keeps the copy over the finger. When the helper clears the row, finishDrag
 * restores it and reports the start and end positions. dragStartPosition, dragItemPosition and
 * draggedView carry this state across the callbacks and are reset at the end.
 */
package com.pelsavio.tmmssuite.common.widgets.draglistview;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import dragitems.DragItemBase;

/**
 * The RecyclerView of a DragListView. ItemTouchHelper moves the dragged row; while it is dragged
 * the row is hidden and the drag item's copy follows the finger. The adapter moves its own data.
 */
public class DragItemRecyclerView extends RecyclerView {

    /** Implemented by the list's adapter: moves the item at from to to and notifies the move. */
    public interface ItemMover {
        void moveItem(int from, int to);
    }

    public DragItemBase dragItem;
    /**
     * NO_POSITION outside a drag; during one it holds the latest target position from onMove.
     */
    public int dragItemPosition = NO_POSITION;
    public DragListView.DragListListener listener;
    /**
     * With both flags true, rows can be dragged in all four directions.
     */
    boolean canDragHorizontally = true;
    boolean canDragVertically = true;
    final ItemTouchHelper touchHelper;
    private int dragStartPosition = NO_POSITION;
    private View draggedView;

    public DragItemRecyclerView(Context context) {
        super(context);
        touchHelper = new ItemTouchHelper(new DragCallback());
        touchHelper.attachToRecyclerView(this);
    }

    /** Ends the current drag: the row shows again, the copy hides, and the listener is told. */
    public static void finishDrag(DragItemRecyclerView rv) {
        // draggedView is set only if a drag item existed when the drag started, so a drag without
        // one has nothing to unhide.
        if (rv.draggedView != null) {
            rv.draggedView.setVisibility(View.VISIBLE);
            rv.draggedView = null;
        }
        if (rv.dragItem != null && rv.dragItem.sourceView != null) {
            rv.dragItem.end();
        }
        // Both positions are read before the reset. Dragging row 2 down two places calls onMove
        // 2→3 and then 3→4, so the listener gets (2, 4); a row dropped in place gives equal
        // values.
        int from = rv.dragStartPosition;
        int to = rv.dragItemPosition;
        rv.dragStartPosition = NO_POSITION;
        rv.dragItemPosition = NO_POSITION;
        // NO_POSITION here means no drag ever started, so clearing such a row reports nothing.
        if (from != NO_POSITION && rv.listener != null) {
            rv.listener.onItemDragEnded(from, to);
        }
    }

    private final class DragCallback extends ItemTouchHelper.Callback {
        @Override
        public int getMovementFlags(RecyclerView recyclerView, ViewHolder holder) {
            // Example: a vertical-only list gives UP|DOWN. Swipe flags are always 0.
            int flags = (canDragVertically ? ItemTouchHelper.UP | ItemTouchHelper.DOWN : 0)
                    | (canDragHorizontally ? ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT : 0);
            return makeMovementFlags(flags, 0);
        }

        @Override
        public boolean isLongPressDragEnabled() {
            // Drags start from a row's handle, through DragListView.startDrag.
            return false;
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, ViewHolder holder, ViewHolder target) {
            // Returning true tells ItemTouchHelper that the move happened, so moveItem must move
            // and notify the data. An adapter that is not an ItemMover fails the cast.
            int from = holder.getAdapterPosition();
            int to = target.getAdapterPosition();
            ((ItemMover) getAdapter()).moveItem(from, to);
            dragItemPosition = to;
            return true;
        }

        @Override
        public void onSwiped(ViewHolder holder, int direction) {
            // Swipe flags are 0, so no row is ever swiped away.
        }

        @Override
        public void onSelectedChanged(ViewHolder holder, int actionState) {
            super.onSelectedChanged(holder, actionState);
            // The helper also calls this with the idle state and a null holder when a drag ends;
            // that cleanup happens in clearView.
            if (actionState != ItemTouchHelper.ACTION_STATE_DRAG || holder == null) {
                return;
            }
            dragStartPosition = holder.getAdapterPosition();
            dragItemPosition = dragStartPosition;
            View row = holder.itemView;
            if (dragItem != null) {
                // The row centre in parent coordinates: a list at x 0 with a 400-wide row at x 0
                // gives centerX 200. The same point is passed as both start pairs.
                float centerX = getX() + row.getX() + row.getWidth() / 2f;
                float centerY = getY() + row.getY() + row.getHeight() / 2f;
                dragItem.start(row, centerX, centerY, centerX, centerY);
                draggedView = row;
                // INVISIBLE keeps the row's space in the layout while the copy stands in for it.
                row.setVisibility(View.INVISIBLE);
            }
            if (listener != null) {
                listener.onItemDragStarted(dragStartPosition);
            }
        }

        @Override
        public void onChildDraw(Canvas c, RecyclerView recyclerView, ViewHolder holder, float dX, float dY,
                                int actionState, boolean isCurrentlyActive) {
            super.onChildDraw(c, recyclerView, holder, dX, dY, actionState, isCurrentlyActive);
            if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && dragItem != null && dragItem.sourceView != null) {
                View row = holder.itemView;
                // getLeft plus dX is used instead of getX, because the helper applies dX as the
                // row's translation and getX already includes it.
                dragItem.move(getX() + row.getLeft() + dX + row.getWidth() / 2f,
                        getY() + row.getTop() + dY + row.getHeight() / 2f);
            }
        }

        @Override
        public void clearView(RecyclerView recyclerView, ViewHolder holder) {
            super.clearView(recyclerView, holder);
            // ItemTouchHelper calls this once the drop has settled, after the last onMove.
            finishDrag(DragItemRecyclerView.this);
        }
    }
}
