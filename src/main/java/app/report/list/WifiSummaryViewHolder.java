/*
 * Finds a summary row's views once and styles it in the constructor: a fixed background on the row
 * layout, one image hidden, and another given a fixed drawable. Only title, subtitle, divider and
 * container are kept for WifiReportAdapter to bind.
 */
package app.report.list;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class WifiSummaryViewHolder extends RecyclerView.ViewHolder {
    public final TextView title;
    public final TextView subtitle;
    public final View divider;
    public final RelativeLayout container;

    public WifiSummaryViewHolder(View itemView) {
        super(itemView);

        RelativeLayout row = (RelativeLayout) itemView.findViewById(2131363476);
        row.setBackgroundResource(2131230863);

        ((ImageView) itemView.findViewById(2131362596)).setVisibility(8);
        ((ImageView) itemView.findViewById(2131362608)).setImageResource(2131231478);

        title = (TextView) itemView.findViewById(2131364204);
        subtitle = (TextView) itemView.findViewById(2131364200);
        divider = itemView.findViewById(2131362266);
        container = (RelativeLayout) itemView.findViewById(2131363465);
    }
}
