/*
 * Click listener that finishes the APPLockPincodeActivity passed to its constructor, closing the
 * PIN screen whenever the attached view is clicked.
 */
package app.lock.ui;

import android.view.View;

import com.pelsavio.tmmssuite.consumer.parentalControls.page.APPLockPincodeActivity;

public final class PincodeFinishClickListener implements View.OnClickListener {
    public final com.pelsavio.tmmssuite.consumer.parentalControls.page.APPLockPincodeActivity activity;

    public PincodeFinishClickListener(APPLockPincodeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
