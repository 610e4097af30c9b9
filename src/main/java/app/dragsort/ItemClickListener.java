package app.dragsort;

import android.view.View;

import app.ui.list.AppViewHolder;

/** A row's click listener. The rows of these lists have no click action, so a click does nothing. */
public final class ItemClickListener implements View.OnClickListener {
    public final AppViewHolder holder;

    public ItemClickListener(AppViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        // no row action: the check box and the drag handle have their own listeners
    }
}
