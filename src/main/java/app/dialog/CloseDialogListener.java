/*
 * Closes the incorrect-attempt dialog on click. Nothing is written to preferences, so an attempt
 * count picked but not saved is dropped.
 */
package app.dialog;

import android.view.View;

import com.pelsavio.tmmssuite.consumer.antitheft.snoop.ui.IncorrectAttemptDialog;

final public class CloseDialogListener implements View.OnClickListener {
    final public IncorrectAttemptDialog dialog;

    public CloseDialogListener(IncorrectAttemptDialog incorrectAttemptDialog) {
        dialog = incorrectAttemptDialog;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        dialog.finish();
    }
}
