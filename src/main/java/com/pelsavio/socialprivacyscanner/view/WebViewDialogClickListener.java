/*
 * Dialog click listener shared by two unrelated targets. Modes 0 and 1 send the click to
 * FacebookWebViewFragment's network-error and error handlers, and any other mode to
 * PrivacyScannerMainEntry.onDialogClick. The target is stored as Object and cast on each click, so
 * a mode that does not match the target type throws ClassCastException then, not at construction.
 */
package com.pelsavio.socialprivacyscanner.view;

import android.content.DialogInterface;

public final class WebViewDialogClickListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final Object target;

    public WebViewDialogClickListener(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.mode) {
            case 0:
                FacebookWebViewFragment.onNetworkErrorDialogClick((FacebookWebViewFragment) this.target, dialogInterface, i);
                return;
            case 1:
                FacebookWebViewFragment.onErrorDialogClick((FacebookWebViewFragment) this.target, dialogInterface, i);
                return;
            default:
                PrivacyScannerMainEntry.onDialogClick((PrivacyScannerMainEntry) this.target, dialogInterface, i);
                return;
        }
    }
}
