package app.dragsort;

import android.view.View;

import app.ui.list.AppViewHolder;

/** A row's long-click listener. Drags start from the handle, so a long press is not consumed. */
public final class ItemLongClickListener implements View.OnLongClickListener {
    public final AppViewHolder holder;

    public ItemLongClickListener(AppViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public boolean onLongClick(View view) {
        return false;
    }
}
