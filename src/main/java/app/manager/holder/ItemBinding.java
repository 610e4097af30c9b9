/*
 * Inflates an item layout and collects its required child views into final fields. inflate finds
 * each child by ID in a fixed order and builds the binding only if all are present; otherwise it
 * names the first missing view in a NullPointerException. The constructor just stores what it is
 * given, so it can also wrap views found elsewhere.
 */
package app.manager.holder;

import app.tutorial.ViewFinder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public final class ItemBinding {
    public final RelativeLayout contentLayout;

    public final TextView countText;

    public final TextView subtitleText;

    public final RelativeLayout rootLayout;

    public final TextView titleText;

    public final TextView valueText;

    public final RelativeLayout headerLayout;

    public final RelativeLayout footerLayout;

    public ItemBinding(
        RelativeLayout rootLayout,
        RelativeLayout headerLayout,
        TextView titleText,
        TextView valueText,
        TextView subtitleText,
        RelativeLayout contentLayout,
        RelativeLayout footerLayout,
        TextView countText
    ) {
        this.rootLayout = rootLayout;
        this.headerLayout = headerLayout;
        this.titleText = titleText;
        this.valueText = valueText;
        this.subtitleText = subtitleText;
        this.contentLayout = contentLayout;
        this.footerLayout = footerLayout;
        this.countText = countText;
    }

    public static ItemBinding inflate(LayoutInflater inflater, ViewGroup parent) {
        // attachToRoot is false, so parent only supplies layout parameters and the caller must add
        // the returned view itself.
        View rootView = inflater.inflate(2131558624, parent, false);
        // id always holds the ID of the lookup in progress, so when a lookup returns null the
        // failure path can report exactly that view.
        int id = 2131361994;
        RelativeLayout headerLayout = (RelativeLayout) ViewFinder.findChildView(2131361994, rootView);
        if (headerLayout != null) {
            id = 2131362384;
            TextView titleText = (TextView) ViewFinder.findChildView(2131362384, rootView);
            if (titleText != null) {
                id = 2131362625;
                // This icon and the date text below must exist for inflation to succeed, yet
                // neither is kept in the binding.
                ImageView itemIcon = (ImageView) ViewFinder.findChildView(2131362625, rootView);
                if (itemIcon != null) {
                    id = 2131362680;
                    TextView valueText = (TextView) ViewFinder.findChildView(2131362680, rootView);
                    if (valueText != null) {
                        id = 2131362683;
                        TextView itemDate = (TextView) ViewFinder.findChildView(2131362683, rootView);
                        if (itemDate != null) {
                            id = 2131363375;
                            TextView subtitleText = (TextView) ViewFinder.findChildView(2131363375, rootView);
                            if (subtitleText != null) {
                                id = 2131363486;
                                RelativeLayout contentLayout = (RelativeLayout) ViewFinder.findChildView(2131363486, rootView);
                                if (contentLayout != null) {
                                    id = 2131363492;
                                    RelativeLayout footerLayout = (RelativeLayout) ViewFinder.findChildView(2131363492, rootView);
                                    if (footerLayout != null) {
                                        id = 2131364114;
                                        TextView countText = (TextView) ViewFinder.findChildView(2131364114, rootView);
                                        if (countText != null) {
                                            // The root is cast to RelativeLayout, so the layout's
                                            // root must be one.
                                            return new ItemBinding((RelativeLayout) rootView, headerLayout, titleText, valueText, subtitleText, contentLayout, footerLayout, countText);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Turns the numeric ID into its resource name for the message; for example, if the third
        // lookup fails, id still holds the icon's ID and the message names that view.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
