/*
 * Handles the cancel button of the uninstall prompt: a click sends an intent with the action
 * "cancel_uninstall" through Logger2.sendBroadcast and then closes the hosting
 * UninstallAskActivity.
 */
package app.background;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import app.log.Logger2;
import app.util.AppUtils;

import com.pelsavio.tmmssuite.UninstallAskActivity;

public final class CancelUninstallClickListener implements View.OnClickListener {

    // 1. Field Inventory
    public final UninstallAskActivity activity;

    // 2. Constructor
    public CancelUninstallClickListener(UninstallAskActivity activity) {
        this.activity = activity;
    }

    // 3. onClick Implementation
    @Override
    public void onClick(View v) {
        Intent bridgeIntent = new Intent("cancel_uninstall");
        
        int flag = AppUtils.flags;

        Activity ctx = this.activity;
        Logger2.sendBroadcast(ctx, bridgeIntent);

        // Finishing after the send closes the prompt whatever the broadcast leads to.
        ctx.finish();
    }
}
