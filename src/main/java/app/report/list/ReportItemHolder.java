/*
 * Holds the views of one report list row; the constructor only calls super, so checkBox, icon,
 * container and title stay null until other code assigns them.
 */
package app.report.list;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class ReportItemHolder extends RecyclerView.ViewHolder {
    public CheckBox checkBox;
    public ImageView icon;
    public RelativeLayout container;
    public TextView title;

    public ReportItemHolder(View itemView) {
        super(itemView);
    }
}
