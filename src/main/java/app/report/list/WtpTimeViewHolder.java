/*
 * A bare holder for a shortcut row; title, time, body and divider stay null until WtpReportAdapter
 * assigns them after inflating.
 */
package app.report.list;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class WtpTimeViewHolder extends RecyclerView.ViewHolder {

    public TextView title;

    public TextView time;

    public TextView body;

    public View divider;

    public WtpTimeViewHolder(View itemView) {
        super(itemView);
    }
}
