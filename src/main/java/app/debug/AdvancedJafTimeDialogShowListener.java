/*
 * Each time the time dialog is shown, sets AdvancedJafTimeApplyClick, wrapped in
 * DebouncedClickListener, as the positiveButton's click listener. This replaces any earlier
 * listener, so the apply logic decides whether the dialog closes.
 */
package app.debug;

import android.content.DialogInterface;

import app.guide.listener.DebouncedClickListener;

import com.pelsavio.optimizer.ui.AdvancedJAFActivity;

public final class AdvancedJafTimeDialogShowListener implements android.content.DialogInterface.OnShowListener {
    public final AdvancedJAFActivity activity;

    public AdvancedJafTimeDialogShowListener(AdvancedJAFActivity a) {
        activity = a;
    }

    @Override
    public final void onShow(DialogInterface dialog) {
        activity.timeDialog.positiveButton.setOnClickListener(new DebouncedClickListener(new AdvancedJafTimeApplyClick(this)));
    }
}
