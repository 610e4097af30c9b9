/*
 * Reports a call history number as safe. It posts a NumberInfo event with the fp code and an empty
 * third value on the default event bus, closes the popup window, shows the report dialog and
 * tracks the tap.
 */
package app.callblock.listeners;

import android.view.View;
import android.widget.PopupWindow;

import app.callblock.event.NumberInfo;
import app.callhistory.CallHistoryEntry;
import app.lock4.AppLockBase;

import com.pelsavio.callblock.ui.CallblockHistoryActivity;
import com.pelsavio.tmmssuite.tracker.FireBaseTracker;

public final class ReportSafeClickListener implements View.OnClickListener {

    public final CallblockHistoryActivity activity;
    public final CallHistoryEntry item;
    public final PopupWindow popupWindow;

    public ReportSafeClickListener(CallblockHistoryActivity activity, CallHistoryEntry item, PopupWindow popupWindow) {
        this.activity = activity;
        this.item = item;
        this.popupWindow = popupWindow;
    }

    @Override
    public void onClick(View v) {
        String number = item.number;
        // The fp code is what separates this event from the scam report, which posts fn with the
        // same other fields.
        NumberInfo info = new NumberInfo(number, "fp", "");
        org.greenrobot.eventbus.EventBus.getDefault().post(info);
        popupWindow.dismiss();
        CallblockHistoryActivity activity = this.activity;
        AppLockBase.showCallBlockReportDialog(activity);
        FireBaseTracker tracker = FireBaseTracker.getInstance(activity);
        tracker.trackCallblockTapHistoryReportSafe();
    }
}
