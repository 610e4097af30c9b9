/*
 * Finds a row's views once in the constructor and applies fixed styling there: a background on the
 * row layout, and one image hidden. The five final fields then let an adapter bind the row without
 * more lookups.
 */
package app.report.list;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class ReportRowViewHolder extends RecyclerView.ViewHolder {
    public final ImageView icon;
    public final TextView title;
    public final TextView subtitle;
    public final View divider;
    public final RelativeLayout container;

    public ReportRowViewHolder(View itemView) {
        super(itemView);

        RelativeLayout row = (RelativeLayout) itemView.findViewById(2131363476);
        row.setBackgroundResource(2131230860);

        ((ImageView) itemView.findViewById(2131362596)).setVisibility(8);
        icon = (ImageView) itemView.findViewById(2131362608);
        title = (TextView) itemView.findViewById(2131364204);
        subtitle = (TextView) itemView.findViewById(2131364200);
        divider = itemView.findViewById(2131362266);
        container = (RelativeLayout) itemView.findViewById(2131363465);
    }
}
