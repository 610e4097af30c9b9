/*
 * Holds the child views of one app row of the expandable list, looked up once by ID from an
 * inflated row so the adapter can keep the holder in the row's tag and reuse it on later binds
 * without searching the view tree again.
 */
package app.crash;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class AppItemViewHolder {
    public TextView summaryText;

    public LinearLayout row;
    public CheckBox checkBox;
    public ImageView icon;
    public TextView titleText;
    public TextView dateText;
    public TextView sizeText;

    /**
     * A null view yields null; an ID with no match leaves that field null, because findViewById
     * returns null.
     */
    public static AppItemViewHolder bind(View view) {
        if (view != null) {
            AppItemViewHolder vh = new AppItemViewHolder();

            vh.titleText = (TextView) view.findViewById(2131363918);
            vh.icon = (ImageView) view.findViewById(2131362523);
            vh.sizeText = (TextView) view.findViewById(2131364241);
            vh.dateText = (TextView) view.findViewById(2131364251);
            vh.checkBox = (CheckBox) view.findViewById(2131362162);
            vh.row = (LinearLayout) view.findViewById(2131363125);
            vh.summaryText = (TextView) view.findViewById(2131363989);
            return vh;

        } else {
            return null;
        }
    }
}
