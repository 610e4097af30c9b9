/*
 * Wraps an inflated row view for RecyclerView and keeps no child views.
 */
package app.report.list;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class EmptyViewHolder extends RecyclerView.ViewHolder
{
    public EmptyViewHolder(View v)
    {
        super(v);
    }
}
