/*
 * Holds the views of one list row, plus its item id, its drag handle view and a callback holder,
 * all filled in by the adapter.
 */
package app.ui.list;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import dragsupport.ResultCallbackHolder;

public final class AppViewHolder extends RecyclerView.ViewHolder {
    public CheckBox checkBox;
    public ResultCallbackHolder item;
    public long itemId;
    public TextView subtitleView;
    public TextView titleView;
    public View touchArea;
    public ImageView iconView;

    public AppViewHolder(View view) {
        super(view);
    }
}
