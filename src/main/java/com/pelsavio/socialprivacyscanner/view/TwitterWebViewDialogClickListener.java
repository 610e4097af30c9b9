/*
 * Passes dialog button clicks to TwitterWebViewFragment. Mode 0 goes to the network-error handler
 * and every other mode to the error handler, with the dialog and button index forwarded so the
 * handler can tell which button was pressed.
 */
package com.pelsavio.socialprivacyscanner.view;

import android.content.DialogInterface;

public final class TwitterWebViewDialogClickListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final TwitterWebViewFragment fragment;

    public TwitterWebViewDialogClickListener(TwitterWebViewFragment twitterWebViewFragment, int mode) {
        this.mode = mode;
        this.fragment = twitterWebViewFragment;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.mode) {
            case 0:
                TwitterWebViewFragment.onNetworkErrorDialogClick(this.fragment, dialogInterface, i);
                return;
            default:
                TwitterWebViewFragment.onErrorDialogClick(this.fragment, dialogInterface, i);
                return;
        }
    }
}
