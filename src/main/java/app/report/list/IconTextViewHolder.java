/*
 * Row holder that looks up an icon, title, subtitle and divider by fixed resource IDs once in its
 * constructor, so binding code reads the fields instead of searching again; an ID absent from the
 * inflated layout leaves that field null.
 */
package app.report.list;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class IconTextViewHolder extends RecyclerView.ViewHolder
{
    public final View divider;
    public final ImageView icon;
    public final TextView subtitle;
    public final TextView title;

    public IconTextViewHolder(View view)
    {
        super(view);
        this.icon = (ImageView)view.findViewById(2131362596);
        this.title = (TextView)view.findViewById(2131364204);
        this.subtitle = (TextView)view.findViewById(2131364200);
        this.divider = view.findViewById(2131362266);
    }
}
