/*
 * A bare holder; the constructor leaves header, title, time and divider null, and
 * WifiReportAdapter assigns them after inflating.
 */
package app.report.list;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class WifiItemViewHolder extends RecyclerView.ViewHolder {

    public View header;

    public TextView title;

    public TextView time;

    public View divider;

    public WifiItemViewHolder(View itemView) {
        super(itemView);
    }
}
