/*
 * Builds a help page address from the fixed landing and CallBlockHelp values and opens it through
 * the app's URL helper.
 */
package app.callblock.listeners;

import android.view.View;

import app.guard.SecurityHelper;
import app.util.AppUtils;

import com.pelsavio.callblock.ui.CallblockHistoryActivity;

public final class OpenHelpClickListener implements View.OnClickListener {

    public final CallblockHistoryActivity activity;

    public OpenHelpClickListener(CallblockHistoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        CallblockHistoryActivity activity = this.activity;
        String url = SecurityHelper.buildMoreDetailUrl(activity, "landing", "CallBlockHelp");
        AppUtils.openUrl(activity, url);
    }
}
