/*
 * Finishes the AppStoreWebView when the dialog this listener is attached to is cancelled. The type
 * given at construction selects a branch, and every branch, type 0 included, finishes the
 * activity.
 */
package com.pelsavio.tmmssuite.consumer.main.ui;

import android.content.DialogInterface;

public final class AppStoreCancelListener implements DialogInterface.OnCancelListener {
    public final int type;
    public final AppStoreWebView activity;

    public AppStoreCancelListener(AppStoreWebView appStoreWebView, int i) {
        this.type = i;
        this.activity = appStoreWebView;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        AppStoreWebView appStoreWebView = this.activity;
        switch (this.type) {
            case 0:
                appStoreWebView.finish();
                return;
            default:
                appStoreWebView.finish();
                return;
        }
    }
}
