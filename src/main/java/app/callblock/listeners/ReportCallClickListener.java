/*
 * Handles the report-call entry in a call history item's popup window: it dials the item's number,
 * closes the popup and tracks the tap.
 */
package app.callblock.listeners;

import android.view.View;
import android.widget.PopupWindow;

import app.callblock.CallBlockUtil;
import app.callhistory.CallHistoryEntry;

import com.pelsavio.callblock.ui.CallblockHistoryActivity;
import com.pelsavio.tmmssuite.tracker.FireBaseTracker;

public final class ReportCallClickListener implements View.OnClickListener {

    public final CallblockHistoryActivity activity;
    public final CallHistoryEntry item;
    public final PopupWindow popupWindow;

    public ReportCallClickListener(CallblockHistoryActivity activity, CallHistoryEntry item, PopupWindow popupWindow) {
        this.activity = activity;
        this.item = item;
        this.popupWindow = popupWindow;
    }

    @Override
    public void onClick(View v) {
        String number = item.number;
        CallblockHistoryActivity activity = this.activity;
        // The number is passed to the call helper exactly as stored in the history entry.
        CallBlockUtil.dialNumber(activity, number);
        popupWindow.dismiss();
        FireBaseTracker tracker = FireBaseTracker.getInstance(activity);
        tracker.trackCallblockTapHistoryReportCall();
    }
}
