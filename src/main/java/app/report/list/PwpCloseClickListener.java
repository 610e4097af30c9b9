/*
 * Closes the promotion card: hides the holder's promoView, stores false under
 * "wifi_report_pwp_promotion" in PrefsHolder.prefs, and logs the close through FireBaseTracker
 * using the owner adapter's activity.
 */
package app.report.list;

import android.view.View;

import com.pelsavio.tmmssuite.tracker.FireBaseTracker;

import app.prefs.PrefsHolder;

public final class PwpCloseClickListener implements View.OnClickListener {
    public final ReportMainAdapter owner;
    public final ReportViewHolder holder;

    public PwpCloseClickListener(ReportMainAdapter owner, ReportViewHolder holder) {
        this.owner = owner;
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        holder.promoView.setVisibility(View.GONE);
        PrefsHolder.prefs.putBoolean("wifi_report_pwp_promotion", false);
        FireBaseTracker.getInstance(this.owner.activity).trackClosePWPPromotion("ReportMainActivity");
    }
}
