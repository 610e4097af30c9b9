/*
 * Holds one app row for WtpReportAdapter and picks the row's background from the adapter's
 * category when it is created. Categories 4, 5, 6 and 9 each get a background, and any other
 * category keeps the layout's own. The six view fields are looked up once, so binding needs no
 * further findViewById calls.
 */
package app.report.list;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class WtpAppViewHolder extends RecyclerView.ViewHolder {
    public final ImageView icon;
    public final TextView title;
    public final TextView subtitle;
    public final View divider;
    public final RelativeLayout row;
    public final RelativeLayout container;

    public WtpAppViewHolder(WtpReportAdapter adapter, View itemView) {
        super(itemView);

        RelativeLayout rowView = (RelativeLayout) itemView.findViewById(2131363476);
        // The category is read only here in the constructor, so a recycled holder keeps the
        // background chosen when it was created.
        switch (adapter.category) {
            case 4:
                rowView.setBackgroundResource(2131230856);
                break;
            case 5:
                rowView.setBackgroundResource(2131230857);
                break;
            case 6:
                rowView.setBackgroundResource(2131230862);
                break;
            case 9:
                rowView.setBackgroundResource(2131230859);
                break;
        }

        icon = (ImageView) itemView.findViewById(2131362608);
        title = (TextView) itemView.findViewById(2131364204);
        subtitle = (TextView) itemView.findViewById(2131364200);
        divider = itemView.findViewById(2131362268);
        // WtpReportAdapter hides row on position 0, and container is the tappable action area it
        // shows or hides.
        row = (RelativeLayout) itemView.findViewById(2131363465);
        container = (RelativeLayout) itemView.findViewById(2131363514);
    }
}
