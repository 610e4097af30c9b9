/*
 * Flips one row's selection on the approved-list screen without touching a row check box, since it
 * holds no view holder. Deselecting clears the flag, removes the entry through removeApproved and
 * unticks the select-all box, because the list is then no longer fully selected. Selecting sets
 * the flag and adds the entry.
 */
package app.evrivo.ui;

import android.view.View;

import app.report.list.ReportListAdapter;
import app.scan5.ScanEntry;

import com.pelsavio.billingsecurity.ui.EvriVoApprovedListActivity;

import java.util.ArrayList;

public final class ItemToggleClickListener implements View.OnClickListener {
    public final ReportListAdapter adapter;
    public final ScanEntry item;
    public final int position;

    public ItemToggleClickListener(ReportListAdapter reportListAdapter, int i, ScanEntry scanEntry) {
        this.adapter = reportListAdapter;
        this.position = i;
        this.item = scanEntry;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        ReportListAdapter reportListAdapter = this.adapter;
        ArrayList arrayList = ((EvriVoApprovedListActivity) reportListAdapter.host).selectedList;
        int i = this.position;
        if (((Boolean) arrayList.get(i)).booleanValue()) {
            ((EvriVoApprovedListActivity) reportListAdapter.host).selectedList.set(i, Boolean.FALSE);
            ReportListAdapter.removeApproved(reportListAdapter, this.item);
            ((EvriVoApprovedListActivity) reportListAdapter.host).checkBox.setChecked(false);
            return;
        }
        ((EvriVoApprovedListActivity) reportListAdapter.host).selectedList.set(i, Boolean.TRUE);
        ScanEntry scanEntry = this.item;
        // A label already in selectedMap means the entry is already in approvedList, so it is not
        // added again.
        if (!((EvriVoApprovedListActivity) reportListAdapter.host).selectedMap.containsKey(scanEntry.label)) {
            ((EvriVoApprovedListActivity) reportListAdapter.host).approvedList.add(scanEntry);
            ((EvriVoApprovedListActivity) reportListAdapter.host).selectedMap.put(scanEntry.label, scanEntry);
        }
    }
}
