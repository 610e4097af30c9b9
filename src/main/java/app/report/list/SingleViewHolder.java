/*
 * Row holder that keeps only the child view found under one resource ID as contentView, null when
 * the layout lacks it; TrackedMenuAdapter builds it for view type 0.
 */
package app.report.list;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class SingleViewHolder extends RecyclerView.ViewHolder
{
    public final View contentView;

    public SingleViewHolder(View view)
    {
        super(view);
        ImageView icon = (ImageView)view.findViewById(2131362596);
        TextView title = (TextView)view.findViewById(2131364204);
        TextView subtitle = (TextView)view.findViewById(2131364200);
        this.contentView = view.findViewById(2131362266);
    }
}
