package com.pelsavio.uicomponent.dialog;

import android.app.AlertDialog;
import android.content.Context;

/**
 * The app's alert dialog builder: the platform builder, optionally with a dialog theme.
 */
public class AlertDialogBuilder extends AlertDialog.Builder {

    public AlertDialogBuilder(Context context) {
        super(context);
    }

    public AlertDialogBuilder(Context context, int themeResId) {
        super(context, themeResId);
    }
}
