/*
 * A bare holder; its title, subtitle and divider fields stay null here and must be assigned by
 * whoever creates it.
 */
package app.report.list;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class SimpleTextViewHolder extends RecyclerView.ViewHolder {

    public TextView title;

    public TextView subtitle;

    public View divider;

    public SimpleTextViewHolder(View itemView) {
        super(itemView);
    }
}
