/*
 * Caches one row's checkbox and title, looking them up once by resource id in the constructor so
 * binding avoids repeated findViewById calls.
 */
package app.report.list2;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class CheckItemHolder extends RecyclerView.ViewHolder {
    public final CheckBox checkBox;
    public final TextView title;

    public CheckItemHolder(View itemView) {
        super(itemView);
        this.checkBox = itemView.findViewById(2131362126);
        this.title = itemView.findViewById(2131364101);
    }
}
