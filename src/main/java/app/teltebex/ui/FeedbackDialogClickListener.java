/*
 * Handles the dialog button for the feedback activity, with behaviour fixed by a mode chosen at
 * construction: mode 0 dismisses the dialog and finishes the activity, and any other mode
 * dismisses it and empties the feedback input.
 */
package app.teltebex.ui;

import android.content.DialogInterface;

import com.pelsavio.tmmssuite.consumer.wtp.contentshield.WtpFeedbackActivity;

public final class FeedbackDialogClickListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final WtpFeedbackActivity activity;

    public FeedbackDialogClickListener(WtpFeedbackActivity wtpFeedbackActivity, int mode) {
        this.mode = mode;
        this.activity = wtpFeedbackActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        // The button index 'which' is ignored, so only the mode decides the action.
        // SignOutRunnable builds this listener with mode 1 for the OK button of the success
        // dialog.
        switch (this.mode) {
            case 0:
                WtpFeedbackActivity wtpFeedbackActivity = this.activity;
                dialogInterface.dismiss();
                wtpFeedbackActivity.finish();
                return;
            default:
                WtpFeedbackActivity feedbackActivity = this.activity;
                dialogInterface.dismiss();
                feedbackActivity.feedbackInput.setText("");
                return;
        }
    }
}
