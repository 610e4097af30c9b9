/*
 * Sends a click to a handler on CustomAlertDialog or NoNetworkActivity, depending on mode, holding
 * the target as a plain Object and casting it only when the click arrives.
 */
package com.pelsavio.socialprivacyscanner.view;

import android.view.View;

public final class MultiTargetClickListener implements View.OnClickListener {
    public final int mode;
    public final Object target;

    public MultiTargetClickListener(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View it) {
        // The target's runtime type must match the mode: 0 and 1 need a CustomAlertDialog, any
        // other mode a NoNetworkActivity, or the cast throws ClassCastException at click time.
        switch (this.mode) {
            case 0:
                CustomAlertDialog.handleConfirmClick((CustomAlertDialog) this.target, it);
                return;
            case 1:
                CustomAlertDialog.handleCancelClick((CustomAlertDialog) this.target, it);
                return;
            default:
                NoNetworkActivity.onWifiSettingsClick((NoNetworkActivity) this.target, it);
                return;
        }
    }
}
