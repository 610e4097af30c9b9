/*
 * Binds the two labels of a header view and sets its icon background for the active or inactive
 * state.
 */
package app.crash;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public final class ToggleHeaderHolder {
    public TextView secondaryText;
    public TextView primaryText;

    public ToggleHeaderHolder() {
        super();
    }

    /**
     * Returns null for a null view. The icon is restyled here but not kept in the holder, so later
     * state changes go through setIconBackground with the same root view.
     */
    public static ToggleHeaderHolder bind(View view, boolean isActive) {
        if (view != null) {
            ToggleHeaderHolder holder = new ToggleHeaderHolder();
            holder.primaryText = (TextView) view.findViewById(2131364042);
            holder.secondaryText = (TextView) view.findViewById(2131364241);
            View iconView = (ImageView) view.findViewById(2131362377);
            if (isActive) {
                iconView.setBackgroundResource(2131231467); // active icon
            } else {
                iconView.setBackgroundResource(2131231466); // inactive icon
            }
            return holder;
        }
        return null;
    }

    /**
     * Repeats the icon step of bind without building a holder; a null view is ignored.
     */
    public static void setIconBackground(View view, boolean isActive) {
        if (view != null) {
            View iconView = (ImageView) view.findViewById(2131362377);
            if (isActive) {
                iconView.setBackgroundResource(2131231467);
            } else {
                iconView.setBackgroundResource(2131231466);
            }
        }
    }
}
