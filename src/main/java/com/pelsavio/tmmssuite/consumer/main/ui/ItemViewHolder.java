/*
 * RecyclerView view holder that only carries references to a row's child views; the constructor
 * binds none of them, so every field stays null until the code that inflates the row fills it.
 */
package com.pelsavio.tmmssuite.consumer.main.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class ItemViewHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder {
    public LinearLayout container;
    public ImageView icon;
    public TextView title;
    public TextView summary;
    public View divider;
    public ImageView arrow;
    public TextView value;
    public TextView status;
    public TextView badge;
    public TextView subtitle;

    public ItemViewHolder(View itemView) {
        super(itemView);
    }
}
