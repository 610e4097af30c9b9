/*
 * Bundles the privacy result screen's views into final fields that are set once in the
 * constructor. The constructor looks nothing up, so whoever builds it must pass views already
 * found, and any null passed in is stored as it is. The status header arrives as its own
 * StatusHeaderBinding, so its views are reached through hint rather than directly.
 */
package databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

/** The views of the privacy result screen, looked up once by PrivacyResultFragment. */
public final class PrivacyResultBinding {
    public final RelativeLayout root;
    /**
     * This is a nested binding. Its views sit on StatusHeaderBinding as fields a to g, found by id
     * under that binding's root.
     */
    public final StatusHeaderBinding hint;
    public final ImageView shieldIcon;
    public final ImageView rescanButton;
    public final ImageView riskIcon;
    public final ImageView logoutButton;
    public final LinearLayout hintLayout;
    public final RecyclerView recyclerView;
    public final RelativeLayout headerLayout;
    public final RelativeLayout contentLayout;
    public final RelativeLayout resultLayout;
    public final TextView noticeText;
    public final TextView concernNumText;
    /**
     * statusText is kept as AppCompatTextView, unlike the other texts, which are plain TextView.
     */
    public final AppCompatTextView statusText;
    public final TextView titleText;
    /**
     * progressView is a plain View, so callers that need a specific widget type must cast it.
     */
    public final View progressView;

    public PrivacyResultBinding(RelativeLayout root, StatusHeaderBinding hint, ImageView shieldIcon,
            ImageView rescanButton, ImageView riskIcon, ImageView logoutButton, LinearLayout hintLayout,
            RecyclerView recyclerView, RelativeLayout headerLayout, RelativeLayout contentLayout,
            RelativeLayout resultLayout, TextView noticeText, TextView concernNumText,
            AppCompatTextView statusText, TextView titleText, View progressView) {
        this.root = root;
        this.hint = hint;
        this.shieldIcon = shieldIcon;
        this.rescanButton = rescanButton;
        this.riskIcon = riskIcon;
        this.logoutButton = logoutButton;
        this.hintLayout = hintLayout;
        this.recyclerView = recyclerView;
        this.headerLayout = headerLayout;
        this.contentLayout = contentLayout;
        this.resultLayout = resultLayout;
        this.noticeText = noticeText;
        this.concernNumText = concernNumText;
        this.statusText = statusText;
        this.titleText = titleText;
        this.progressView = progressView;
    }
}
