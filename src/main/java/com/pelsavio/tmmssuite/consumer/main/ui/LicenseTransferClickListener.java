package com.pelsavio.tmmssuite.consumer.main.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

/**
 * Positive button of the main screen's license transfer prompt: dismisses it and opens license
 * transfer. finishWhenEmpty is handed on as "key_finish_when_empty", which TransferLicense reads.
 */
public final class LicenseTransferClickListener implements DialogInterface.OnClickListener {

    public final Activity activity;
    public final boolean finishWhenEmpty;

    public LicenseTransferClickListener(Activity activity, boolean finishWhenEmpty) {
        this.activity = activity;
        this.finishWhenEmpty = finishWhenEmpty;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        Intent intent = new Intent(activity, TransferLicense.class);
        intent.putExtra("key_finish_when_empty", finishWhenEmpty);
        activity.startActivity(intent);
    }
}
