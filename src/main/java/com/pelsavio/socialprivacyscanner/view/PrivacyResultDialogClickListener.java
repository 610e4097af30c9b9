/*
 * Forwards a dialog button press, with the dialog and button index unchanged, to one of two
 * PrivacyResultFragment handlers. Mode 0 goes to the network-error handler and any other mode to
 * the general error handler, so the handler can still tell which button was pressed.
 */
package com.pelsavio.socialprivacyscanner.view;

import android.content.DialogInterface;

public final class PrivacyResultDialogClickListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final PrivacyResultFragment fragment;

    public PrivacyResultDialogClickListener(PrivacyResultFragment privacyResultFragment, int mode) {
        this.mode = mode;
        this.fragment = privacyResultFragment;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.mode) {
            case 0:
                PrivacyResultFragment.onNetworkErrorDialogDismiss(this.fragment, dialogInterface, i);
                return;
            default:
                PrivacyResultFragment.onErrorDialogDismiss(this.fragment, dialogInterface, i);
                return;
        }
    }
}
