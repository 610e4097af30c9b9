package com.pelsavio.uicomponent;

import android.content.Context;

import com.pelsavio.uicomponent.dialog.AlertDialogBuilder;

/** The app's standard alert dialog; its Builder is the app's AlertDialogBuilder. */
public final class CommonDialog {

    private CommonDialog() {
    }

    public static class Builder extends AlertDialogBuilder {
        public Builder(Context context) {
            super(context);
        }
    }
}
