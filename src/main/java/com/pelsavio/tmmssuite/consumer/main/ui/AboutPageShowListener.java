/*
 * Runs when the about page's password dialog appears: it moves focus to the password field and,
 * 500 ms later, runs a DispatchRunnable built from the input method manager and that field. Any
 * exception from these steps is printed and ignored, so onShow itself does not throw.
 */
package com.pelsavio.tmmssuite.consumer.main.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.pelsavio.socialprivacyscanner.core.controller.DispatchRunnable;

import app.log.Logger2;

public final class AboutPageShowListener implements DialogInterface.OnShowListener {
    public final AboutPageActivity activity;
    public final EditText editText;

    public AboutPageShowListener(AboutPageActivity activity, EditText editText) {
        this.activity = activity;
        this.editText = editText;
    }

    @Override // android.content.DialogInterface.OnShowListener
    public final void onShow(DialogInterface dialogInterface) {
        View editText = this.editText;
        String tag = AboutPageActivity.TAG;
        Context context = this.activity;
        Logger2.log("onShow");
        try {
            editText.requestFocus();
            InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService("input_method");
            // getSystemService can return null, and in that case only the focus change happens.
            if (inputMethodManager != null) {
                // postDelayed runs the task on the field's UI thread half a second later, not
                // inside onShow.
                editText.postDelayed(new DispatchRunnable(inputMethodManager, editText, 1), 500L);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
