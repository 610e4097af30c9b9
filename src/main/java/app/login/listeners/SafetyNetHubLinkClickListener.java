/*
 * Opens a fixed landing page through SafetyNetBlockingActivity.openUrl on tap. The class keeps no
 * other state and has no other side effect.
 */
package app.login.listeners;

import android.view.View;

import com.pelsavio.tmmssuite.consumer.login.ui.SafetyNetBlockingActivity;

// Safety Net Hub Link click listener
public final class SafetyNetHubLinkClickListener implements View.OnClickListener {

    public final SafetyNetBlockingActivity activity;

    public SafetyNetHubLinkClickListener(SafetyNetBlockingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {

        final SafetyNetBlockingActivity a = this.activity;
        // Only the product parameter sets this address apart from the campaign listener's. The
        // Japan listener also adds a locale parameter.
        final String hubUrl = "https://api.link.example/events/landing-page?product_id=4b117&source=hub_page&platform=android";
        SafetyNetBlockingActivity.openUrl(a, hubUrl);
    }
}
