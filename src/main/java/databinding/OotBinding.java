package databinding;

import android.widget.RelativeLayout;

/**
 * The views of the opt-out-trial promotion page: the start-trial button, the progress bar and the
 * four texts. The detail line links to the licence agreement (primaryLink) and the footer to the
 * privacy statement (secondaryLink). Readers cast each view.
 */
public final class OotBinding {
    public final RelativeLayout root;
    public final Object startTrialButton;
    public final Object progressBar;
    public final Object title;
    public final Object subtitle;
    public final Object primaryLink;
    public final Object secondaryLink;

    public OotBinding(RelativeLayout root, Object startTrialButton, Object progressBar, Object title, Object subtitle,
            Object detail, Object footer) {
        this.root = root;
        this.startTrialButton = startTrialButton;
        this.progressBar = progressBar;
        this.title = title;
        this.subtitle = subtitle;
        this.primaryLink = detail;
        this.secondaryLink = footer;
    }
}
