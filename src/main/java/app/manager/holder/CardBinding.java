/*
 * Holds already-found card views in final fields, including the root itself as rootLayout, and
 * does no lookups of its own.
 */
package app.manager.holder;

import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

public final class CardBinding {
    public final ConstraintLayout rootLayout;

    public final TextView titleText;

    public final ImageView iconView;

    public final TextView detailText;

    public CardBinding(
        ConstraintLayout rootView,
        TextView titleText,
        ImageView iconView,
        TextView detailText
    ) {
        this.rootLayout = rootView;
        this.titleText = titleText;
        this.iconView = iconView;
        this.detailText = detailText;
    }

}
