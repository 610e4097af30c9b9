/*
 * Queues dialogs by priority and shows them one at a time on TmmsSuiteComMainEntry. enqueueDialog
 * adds to a PriorityQueue ordered by PrioritizedDialog.compareTo. showNextDialog takes the lowest
 * priority number once the resume and foreground flags allow it, and dialogShowing marks that a
 * dialog is on screen.
 */
package com.pelsavio.tmmssuite.consumer.main.ui;

import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.PriorityQueue;

public final class DialogManager {
    public static final ArrayList excludedDialogIds;

    public boolean dialogShowing = false;
    public boolean resumed = false;
    public boolean newIntentReceived = false;
    public boolean foregroundFlag = false;
    public final PriorityQueue dialogQueue = new PriorityQueue();
    public TmmsSuiteComMainEntry mainEntry;

    static {
        excludedDialogIds = new ArrayList();
        excludedDialogIds.add(2001);
        excludedDialogIds.add(4002);
        excludedDialogIds.add(1018);
        excludedDialogIds.add(4020);
        excludedDialogIds.add(4021);
        excludedDialogIds.add(4030);
        excludedDialogIds.add(4031);
        excludedDialogIds.add(4040);
        excludedDialogIds.add(4041);
        excludedDialogIds.add(4042);
    }

    public DialogManager(TmmsSuiteComMainEntry mainEntry) {
        this.mainEntry = mainEntry;
    }

    public final void enqueueDialog(PrioritizedDialog dialog) {
        PriorityQueue queue = this.dialogQueue;
        Iterator iter = queue.iterator();
        while (iter.hasNext()) {
            PrioritizedDialog pd = (PrioritizedDialog) iter.next();
            // A dialog whose priority equals any queued one is dropped, so at most one dialog per
            // priority value waits. For example, a second priority-3 dialog is ignored while the
            // first is still queued.
            if (pd.priority == dialog.priority) {
                return;
            }
        }
        Log.i("DialogManager", "dialog added to queue: " + dialog.priority);
        queue.add(dialog);
    }

    /**
     * Shows at most one dialog per call. It needs a non-empty queue, no dialog showing,
     * resumed or newIntentReceived set, and foregroundFlag set.
     */
    public final void showNextDialog() {
        PriorityQueue queue = this.dialogQueue;
        if (queue.size() <= 0 || this.dialogShowing || !(this.resumed || this.newIntentReceived) || !this.foregroundFlag) {
            Log.i("DialogManager", "has no dialog to show");
            return;
        }
        // element() reads the head, which has the smallest priority value, without removing it.
        // The removal follows just before the dialog is shown.
        PrioritizedDialog dialog = (PrioritizedDialog) queue.element();
        if (dialog == null) {
            Log.i("DialogManager", "has no dialog to show");
            return;
        }
        Log.i("DialogManager", "show dialog: " + dialog.priority);
        // The flag is set before show and stays true after this call returns, so every later call
        // exits early until the flag is cleared.
        this.dialogShowing = true;
        queue.remove(dialog);
        dialog.show(this.mainEntry);
    }
}
