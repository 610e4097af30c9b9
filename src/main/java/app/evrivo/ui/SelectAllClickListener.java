/*
 * Applies the select-all check box to the whole approved list. When the box is checked,
 * approvedList and selectedMap are rebuilt from every adapter item and every selectedList flag is
 * set to true. When it is unchecked, both are emptied and every flag is set to false. In either
 * case the adapter then redraws all rows.
 */
package app.evrivo.ui;

import android.view.View;

import app.report.list.ReportListAdapter;
import app.scan5.ScanEntry;

import com.pelsavio.billingsecurity.ui.EvriVoApprovedListActivity;

import java.util.ArrayList;

public final class SelectAllClickListener implements View.OnClickListener {
    public final EvriVoApprovedListActivity activity;

    public SelectAllClickListener(EvriVoApprovedListActivity evriVoApprovedListActivity) {
        this.activity = evriVoApprovedListActivity;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        EvriVoApprovedListActivity evriVoApprovedListActivity = this.activity;
        // Clicks that arrive before the adapter exists are ignored.
        if (evriVoApprovedListActivity.adapter == null) {
            return;
        }
        if (evriVoApprovedListActivity.checkBox.isChecked()) {
            ReportListAdapter reportListAdapter = this.activity.adapter;
            if (reportListAdapter.items != null) {
                EvriVoApprovedListActivity evriVoApprovedListActivity2 = (EvriVoApprovedListActivity) reportListAdapter.host;
                // Clearing first and then re-adding every item keeps approvedList free of
                // duplicates. For example, three items with one already approved still end as
                // three entries.
                evriVoApprovedListActivity2.approvedList.clear();
                evriVoApprovedListActivity2.selectedMap.clear();
                // Items with equal labels share one selectedMap key, so the map can end with fewer
                // keys than approvedList has entries.
                for (int i = 0; i < ((ArrayList) reportListAdapter.items).size(); i++) {
                    ((EvriVoApprovedListActivity) reportListAdapter.host).approvedList.add((ScanEntry) ((ArrayList) reportListAdapter.items).get(i));
                    EvriVoApprovedListActivity evriVoApprovedListActivity3 = (EvriVoApprovedListActivity) reportListAdapter.host;
                    evriVoApprovedListActivity3.selectedMap.put(((ScanEntry) ((ArrayList) reportListAdapter.items).get(i)).label, (ScanEntry) ((ArrayList) reportListAdapter.items).get(i));
                }
                // Only indexes already in selectedList are set; the list is not resized to match
                // the item count.
                for (int i2 = 0; i2 < ((EvriVoApprovedListActivity) reportListAdapter.host).selectedList.size(); i2++) {
                    ((EvriVoApprovedListActivity) reportListAdapter.host).selectedList.set(i2, Boolean.TRUE);
                }
                reportListAdapter.notifyDataSetChanged();
                return;
            }
            return;
        }
        ReportListAdapter reportListAdapter2 = this.activity.adapter;
        EvriVoApprovedListActivity evriVoApprovedListActivity4 = (EvriVoApprovedListActivity) reportListAdapter2.host;
        evriVoApprovedListActivity4.approvedList.clear();
        evriVoApprovedListActivity4.selectedMap.clear();
        for (int i3 = 0; i3 < ((EvriVoApprovedListActivity) reportListAdapter2.host).selectedList.size(); i3++) {
            ((EvriVoApprovedListActivity) reportListAdapter2.host).selectedList.set(i3, Boolean.FALSE);
        }
        reportListAdapter2.notifyDataSetChanged();
    }
}
