/*
 * Binds an inflated permission banner whose root is a RelativeLayout, keeping the root and the
 * alert_msg message view.
 */
package app.binding;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelsavio.tmmspersonal.R;

/** View binding of the permission banner: the banner row and its message. */
public final class PermissionBannerBinding {
    public final View mainEntry;
    public final View mainTitle;

    private PermissionBannerBinding(RelativeLayout mainEntry, TextView mainTitle) {
        this.mainEntry = mainEntry;
        this.mainTitle = mainTitle;
    }

    public static PermissionBannerBinding bind(View banner) {
        TextView title = banner.findViewById(R.id.alert_msg);
        // A layout without alert_msg fails here at bind time, with the missing id named in the
        // message.
        if (title == null) {
            throw new NullPointerException("Missing required view with ID: alert_msg");
        }
        // A banner root that is not a RelativeLayout throws ClassCastException.
        return new PermissionBannerBinding((RelativeLayout) banner, title);
    }
}
