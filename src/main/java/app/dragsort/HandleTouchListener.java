/*
 * Turns a touch-down on a row's drag handle into a drag of that row, started through the item
 * bound to the row's holder.
 */
package app.dragsort;

import android.view.MotionEvent;
import android.view.View;

import app.ui.list.AppViewHolder;

/** A row's drag handle: touching it down starts dragging the row. */
public final class HandleTouchListener implements View.OnTouchListener {
    public final AppViewHolder holder;
    public final View itemView;

    public HandleTouchListener(AppViewHolder holder, View itemView) {
        this.holder = holder;
        this.itemView = itemView;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Returning false leaves the touch to the view, so rows with no bound item and later
        // events of the gesture are not consumed.
        if (holder.item == null || event.getActionMasked() != MotionEvent.ACTION_DOWN) {
            return false;
        }
        holder.item.startDrag(holder);
        return true;
    }
}
