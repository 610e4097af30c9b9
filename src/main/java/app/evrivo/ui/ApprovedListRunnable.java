/*
 * Applies a freshly loaded list to the approved-list screen. It unticks the select-all check box,
 * swaps the adapter's items for the given list and redraws. Action 0 shows the summary and hides
 * the empty view, and any other action does the reverse. Because it touches views, it must run on
 * the UI thread.
 */
package app.evrivo.ui;

import app.report.list.ReportListAdapter;

import com.pelsavio.billingsecurity.ui.EvriVoApprovedListActivity;

import java.util.ArrayList;

public final class ApprovedListRunnable implements Runnable {
    public final int action;
    public final EvriVoApprovedListActivity activity;
    public final ArrayList list;

    public ApprovedListRunnable(EvriVoApprovedListActivity evriVoApprovedListActivity, ArrayList arrayList, int i) {
        this.action = i;
        this.activity = evriVoApprovedListActivity;
        this.list = arrayList;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.action) {
            case 0:
                EvriVoApprovedListActivity evriVoApprovedListActivity = this.activity;
                // Unticking select-all first keeps the box from claiming that every row of the new
                // list is selected.
                evriVoApprovedListActivity.checkBox.setChecked(false);
                // 0 is View.VISIBLE and 8 is View.GONE.
                evriVoApprovedListActivity.summary.setVisibility(0);
                evriVoApprovedListActivity.emptyView.setVisibility(8);
                ReportListAdapter.replaceItems(evriVoApprovedListActivity.adapter, this.list);
                // notifyDataSetChanged rebinds every row against the replaced items.
                evriVoApprovedListActivity.adapter.notifyDataSetChanged();
                return;
            default:
                EvriVoApprovedListActivity evriVoApprovedListActivity2 = this.activity;
                evriVoApprovedListActivity2.checkBox.setChecked(false);
                evriVoApprovedListActivity2.summary.setVisibility(8);
                evriVoApprovedListActivity2.emptyView.setVisibility(0);
                ReportListAdapter.replaceItems(evriVoApprovedListActivity2.adapter, this.list);
                evriVoApprovedListActivity2.adapter.notifyDataSetChanged();
                return;
        }
    }
}
