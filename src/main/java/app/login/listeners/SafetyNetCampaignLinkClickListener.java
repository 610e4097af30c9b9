/*
 * Opens a fixed landing page through SafetyNetBlockingActivity.openUrl when the campaign link is
 * tapped.
 */
package app.login.listeners;

import android.view.View;

import com.pelsavio.tmmssuite.consumer.login.ui.SafetyNetBlockingActivity;

public final class SafetyNetCampaignLinkClickListener implements View.OnClickListener {

    public final SafetyNetBlockingActivity activity;

    public SafetyNetCampaignLinkClickListener(SafetyNetBlockingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        final SafetyNetBlockingActivity a = this.activity;
        // The three SafetyNet link listeners differ only in the query string of this address.
        final String hubUrl = "https://api.link.example/events/landing-page?product_id=4cc29&source=hub_page&platform=android";
        SafetyNetBlockingActivity.openUrl(a, hubUrl);
    }
}
