/*
 * Row holder whose two view fields TrackedMenuAdapter fills after construction for view type 2.
 */
package app.report.list;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class TwoViewHolder extends RecyclerView.ViewHolder {
    public View firstView;
    public View secondView;

    public TwoViewHolder(View view) {
        super(view);
    }
}
