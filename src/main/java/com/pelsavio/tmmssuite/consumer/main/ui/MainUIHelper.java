package com.pelsavio.tmmssuite.consumer.main.ui;

import android.app.ProgressDialog;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Iterator;

import app.log.Logger2;
import app.task3.DispatchRunnable;

public final class MainUIHelper {
    public static boolean debugLogging;
    public DispatchRunnable helper;
    public ArrayList items;
    public ProgressDialog progressDialog;
    public TmmsSuiteComMainEntry mainEntry;
    public boolean busy;
    public int count;
    public ArrayList toasts;
    public boolean visible;
    /** The rate prompt's launch count was already raised during this activity's life. */
    public boolean rateIsOnLife;
    /** The user chose "later" on the rate prompt; kept across a recreation of the main screen. */
    public static boolean rateHasClickLater;

    /**
     * progressDialog is set to null even when dismiss throws, so a later call does not retry the
     * same dialog.
     */
    public final void dismissProgressDialog() {
        if (this.progressDialog != null) {
            String str = "MainUIHelper";
            Logger2.debug(str, "dismiss progress dialog");
            try {
                this.progressDialog.dismiss();
                this.progressDialog = null;
            } catch (Exception e) {
                this.progressDialog = null;
            }
        }
    }

    public final void cancelToastsAndRelease() {
        ArrayList arrayList;
        Iterator it;
        // Toasts are cancelled under this object's lock, and any exception is only printed. The
        // list itself is left as is.
        synchronized (this) {
            try {
                if (!(this.toasts == null || this.toasts.size() <= 0)) {
                    arrayList = this.toasts;
                    it = arrayList.iterator();
                    while (it.hasNext()) {
                        ((Toast) it.next()).cancel();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Cleared outside the lock, and even when cancelling failed.
        this.mainEntry = null;
    }

    public final void dismiss() {
        dismissProgressDialog();
    }

    /** Automatic sign-in with a deep-link token failed: the waiting dialog is closed. */
    public final void onSignInFailed() {
        Logger2.warn("MainUIHelper", "sign-in with deep link token failed");
        dismissProgressDialog();
    }
}
