/*
 * Dialog cancel listener that finishes the LicenseExtend activity it was built with; every mode
 * value, 0 or otherwise, leads to the same finish() call.
 */
package com.pelsavio.tmmssuite.consumer.main.ui;

import android.content.DialogInterface;

public final class FinishOnCancelListener implements DialogInterface.OnCancelListener {
    public final int mode;
    public final LicenseExtend licenseActivity;

    public FinishOnCancelListener(LicenseExtend activity, int mode) {
        this.mode = mode;
        this.licenseActivity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        switch(mode){
            case 0:
                licenseActivity.finish();
                break;
            default:
                licenseActivity.finish();
                break;
        }
    }
}
