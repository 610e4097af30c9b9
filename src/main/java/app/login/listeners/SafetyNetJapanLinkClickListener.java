/*
 * Opens a fixed landing page through SafetyNetBlockingActivity.openUrl on tap.
 */
package app.login.listeners;

import android.view.View;

import com.pelsavio.tmmssuite.consumer.login.ui.SafetyNetBlockingActivity;

// Safety Net Japan Link click listener
public final class SafetyNetJapanLinkClickListener implements View.OnClickListener {

    public final SafetyNetBlockingActivity activity;

    public SafetyNetJapanLinkClickListener(SafetyNetBlockingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        final SafetyNetBlockingActivity a = this.activity;
        // Same address shape as the hub and campaign listeners, with a different product parameter
        // and a locale parameter that the other two lack.
        final String hubUrl = "https://api.link.example/events/landing-page?product_id=c374f&source=hub_page&platform=android&locale=ja-jp";
        SafetyNetBlockingActivity.openUrl(a, hubUrl);
    }
}
