/*
 * Sends Enter presses in the about page's password dialog to the activity's handlePasswordInput,
 * together with the dialog and the password field, and reports the key as consumed.
 */
package com.pelsavio.tmmssuite.consumer.main.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.EditText;

public final class AboutPageKeyListener implements DialogInterface.OnKeyListener {
    public final AboutPageActivity activity;
    public final EditText editText;

    public AboutPageKeyListener(AboutPageActivity activity, EditText editText) {
        this.activity = activity;
        this.editText = editText;
    }

    @Override // android.content.DialogInterface.OnKeyListener
    public final boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
        String tag = AboutPageActivity.TAG;
        AboutPageActivity aboutActivity = this.activity;
        // 66 is the Enter key
        if (keyCode == 66) {
            aboutActivity.handlePasswordInput(dialogInterface, this.editText);
            return true;
        }
        aboutActivity.getClass();
        // Returning false leaves every other key to the dialog's own handling.
        return false;
    }
}
