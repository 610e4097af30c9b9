/*
 * Row holder with title and subtitle text fields that stay null until the code creating it assigns
 * them.
 */
package app.report.list;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class PairTextViewHolder extends RecyclerView.ViewHolder {
    public TextView titleView;
    public TextView subtitleView;

    public PairTextViewHolder(View view)
    {
        super(view);
    }
}
