/*
 * Saves the attempt count chosen in the incorrect-attempt dialog and closes the dialog.
 */
package app.dialog;

import android.view.View;

import com.pelsavio.tmmssuite.consumer.antitheft.snoop.ui.IncorrectAttemptDialog;

import app.prefs.PrefsHolder;

final public class SaveAttemptsListener implements View.OnClickListener {
    final public IncorrectAttemptDialog dialog;

    public SaveAttemptsListener(IncorrectAttemptDialog incorrectAttemptDialog) {
        dialog = incorrectAttemptDialog;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        IncorrectAttemptDialog incorrectAttemptDialog;
        String str;
        incorrectAttemptDialog = dialog;
        // attemptSetting holds "3", "5" or "7" as set by the radio listeners and is stored
        // unchanged under "snoop_camera_incorrect_attempts". If no radio was clicked, the dialog's
        // initial value is written.
        str = incorrectAttemptDialog.attemptSetting;
        PrefsHolder.mmkv.putString("snoop_camera_incorrect_attempts", str);
        incorrectAttemptDialog.finish();
    }
}
