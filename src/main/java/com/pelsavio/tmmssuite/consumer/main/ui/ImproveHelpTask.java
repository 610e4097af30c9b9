/*
 * Prioritized dialog task whose show either builds the help-improve dialog or opens the entry's
 * sign-in popup. In show, kind 0 builds the dialog and every other kind opens the sign-in popup.
 * The priority passed to the base is 4001 for kind 1 and 4030 for any other kind. Kind 0 also
 * counts its showings in the "help_improve_poped_times" preference.
 */
package com.pelsavio.tmmssuite.consumer.main.ui;

import android.app.Activity;

import app.dialog2.DialogBuilder;
import app.prefs.PrefsHolder;

public final class ImproveHelpTask extends PrioritizedDialog {
    public final int kind;
    public final TmmsSuiteComMainEntry entry;

    public ImproveHelpTask(TmmsSuiteComMainEntry tmmsSuiteComMainEntry, int i) {
        // Kind 1 shows the sign-in popup, any other kind the help-improve dialog
        super(i == 1 ? 4001 : 4030);
        this.kind = i;
        this.entry = tmmsSuiteComMainEntry;
    }

    @Override
    public final void show(Activity activity) {
        switch (this.kind) {
            case 0:
                TmmsSuiteComMainEntry tmmsSuiteComMainEntry = this.entry;
                // The stored count, 0 when never written, picks the positive button label.
                int poppedTime = PrefsHolder.store.getInt("help_improve_poped_times", 0);
                DialogBuilder dialogBuilder = new DialogBuilder(tmmsSuiteComMainEntry);
                dialogBuilder.setTitle(2131887140);
                dialogBuilder.setMessage(2131887139);
                // Touching outside the dialog does not close it; a button or the dismiss path must
                // be used.
                dialogBuilder.canceledOnTouchOutside = false;
                dialogBuilder.setNegativeButton(2131886702, new MainEntryDialogListener(tmmsSuiteComMainEntry, 0));
                dialogBuilder.setPositiveButton(poppedTime == 0 ? 2131887478 : 2131887462, new ActionClickListener(0));
                dialogBuilder.dismissListener = new HelpDismissListener(tmmsSuiteComMainEntry, 0);
                dialogBuilder.show2();
                // The count is written after show2. For example, a stored 0 gives this showing the
                // first label and stores 1, so the next showing uses the other label.
                PrefsHolder.store.putInt("help_improve_poped_times", poppedTime + 1);
                return;
            default:
                TmmsSuiteComMainEntry tmmsSuiteComMainEntry2 = this.entry;
                // fromPage is read from the entry when the task is shown, not when it was
                // constructed.
                tmmsSuiteComMainEntry2.showSignInPopup(tmmsSuiteComMainEntry2.fromPage);
                return;
        }
    }
}
