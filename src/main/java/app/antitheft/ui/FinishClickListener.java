/*
 * Closes the ManageSpace activity it was given by calling finish() on any click, whichever view
 * was clicked.
 */
package app.antitheft.ui;

import android.view.View;

import com.pelsavio.tmmssuite.consumer.antitheft.uninstallprotection.ManageSpace;

public final class FinishClickListener implements View.OnClickListener {
    public final ManageSpace activity;
    public FinishClickListener(ManageSpace activity) {
        this.activity = activity;
    }
    @Override
    public void onClick(View view) {
        activity.finish();
    }
}
