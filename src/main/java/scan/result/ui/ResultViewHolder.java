/*
 * A RecyclerView view holder with slots for an icon, a title, a summary and an action button. The
 * constructor only passes the item view to the superclass, so all four fields stay null until the
 * caller assigns them.
 */
package scan.result.ui;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class ResultViewHolder extends RecyclerView.ViewHolder {
    public ImageView iconView;
    public TextView titleView;
    public TextView summaryView;
    public Button actionButton;

    public ResultViewHolder(View v) {
        super(v);
    }
}
