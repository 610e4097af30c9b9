/*
 * On click, hands the screen's approvedList to the data layer's submit as a DispatchTask with task
 * code 11.
 */
package app.evrivo.ui;

import android.view.View;

import app.billing2.EvriVoDataLayer;
import app.task.DispatchTask;

import com.pelsavio.billingsecurity.ui.EvriVoApprovedListActivity;

import java.util.ArrayList;

public final class ApprovedListSubmitListener implements View.OnClickListener {
    public final EvriVoApprovedListActivity activity;

    public ApprovedListSubmitListener(EvriVoApprovedListActivity evriVoApprovedListActivity) {
        this.activity = evriVoApprovedListActivity;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        EvriVoDataLayer evriVoDataLayer = EvriVoDataLayer.getInstance();
        ArrayList arrayList = this.activity.approvedList;
        evriVoDataLayer.getClass();
        // A null or empty list submits nothing, so a click with no approved entries has no effect.
        if (arrayList != null && !arrayList.isEmpty()) {
            evriVoDataLayer.submit(new DispatchTask(evriVoDataLayer, arrayList, 11));
        }
    }
}
