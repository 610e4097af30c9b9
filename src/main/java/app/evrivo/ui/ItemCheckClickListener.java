/*
 * Toggles one row of the approved-list screen from its check box. The row's flag in selectedList
 * is flipped and the box is set to match. Unchecking removes the entry through
 * ReportListAdapter.removeApproved; checking appends it to approvedList and records it in
 * selectedMap.
 */
package app.evrivo.ui;

import android.view.View;

import app.report.list.ReportListAdapter;
import app.scan5.ScanEntry;

import com.pelsavio.billingsecurity.ui.EvriVoApprovedListActivity;

import java.util.ArrayList;

public final class ItemCheckClickListener implements View.OnClickListener {
    public final ReportListAdapter adapter;
    public final ScanEntry item;
    public final ApprovedItemHolder holder;
    public final int position;

    public ItemCheckClickListener(ReportListAdapter reportListAdapter, int i, ApprovedItemHolder approvedItemHolder, ScanEntry scanEntry) {
        this.adapter = reportListAdapter;
        this.position = i;
        this.holder = approvedItemHolder;
        this.item = scanEntry;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        ReportListAdapter reportListAdapter = this.adapter;
        ArrayList arrayList = ((EvriVoApprovedListActivity) reportListAdapter.host).selectedList;
        int i = this.position;
        // position must fall inside selectedList, which has to hold one Boolean per row; a null
        // element would throw when unboxed.
        if (((Boolean) arrayList.get(i)).booleanValue()) {
            this.holder.checkBox.setChecked(false);
            ((EvriVoApprovedListActivity) reportListAdapter.host).selectedList.set(i, Boolean.FALSE);
            ReportListAdapter.removeApproved(reportListAdapter, this.item);
            return;
        }
        this.holder.checkBox.setChecked(true);
        ((EvriVoApprovedListActivity) reportListAdapter.host).selectedList.set(i, Boolean.TRUE);
        ScanEntry scanEntry = this.item;
        // selectedMap, keyed by label, keeps approvedList free of duplicates. An entry whose label
        // is already present, such as after select-all, is not added a second time.
        if (!((EvriVoApprovedListActivity) reportListAdapter.host).selectedMap.containsKey(scanEntry.label)) {
            ((EvriVoApprovedListActivity) reportListAdapter.host).approvedList.add(scanEntry);
            ((EvriVoApprovedListActivity) reportListAdapter.host).selectedMap.put(scanEntry.label, scanEntry);
        }
    }
}
