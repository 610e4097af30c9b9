/*
 * Caches the child views of one group row for a RecyclerView, looking each one up once by id in
 * the constructor so binding code can reuse them without repeated searches. The expanded flag and
 * itemModel are mutable per-row state that the binding code sets.
 */
package com.pelsavio.tmmssuite.consumer.main.ui;

import com.pelsavio.tmmspersonal.R;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.guide.listener.ExpandableItemClickListener;

public final class GroupViewHolder extends RecyclerView.ViewHolder {
    public final TextView titleView;
    public final TextView subtitleView;
    public final TextView detailView;

    public final ImageView iconView;
    public final View rootView;

    public final View dividerView;

    /**
     * Starts collapsed, and nothing in this class changes it, so the code that binds the row must
     * keep it in step with what the row shows.
     */
    public boolean expanded = false;
    public ExpandableItemClickListener itemModel;

    public GroupViewHolder(View view) {
        super(view);
        rootView = view;
        // findViewById returns null when the inflated layout has no view with that id, so any of
        // these fields can be null for a layout that lacks it.
        titleView = rootView.findViewById(R.id.group_title);
        subtitleView = rootView.findViewById(R.id.subtitle);
        detailView = rootView.findViewById(R.id.detail);
        iconView = rootView.findViewById(R.id.group_icon);

        dividerView = rootView.findViewById(R.id.divider);

    }
}
