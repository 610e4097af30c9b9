/*
 * Dialog key listener that finishes a TmmsSuiteComMainEntry when key code 4 arrives. Both switch
 * branches act the same, so the kind passed in does not change behaviour.
 */
package com.pelsavio.tmmssuite.consumer.main.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

public final class EntryKeyListener implements DialogInterface.OnKeyListener {
    /**
     * Chooses a switch branch in onKey; 0 takes the first case and any other value takes the
     * default.
     */
    public final int kind;
    public final TmmsSuiteComMainEntry entry;

    public EntryKeyListener(TmmsSuiteComMainEntry tmmsSuiteComMainEntry, int i) {
        this.kind = i;
        this.entry = tmmsSuiteComMainEntry;
    }

    // Back closes the entry; every key is consumed
    @Override
    public final boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
        switch (this.kind) {
            case 0:
                if (i == 4) {
                    // If finish throws, the exception is printed and swallowed, so onKey still
                    // returns true.
                    try {
                        this.entry.finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return true;
            default:
                if (i == 4) {
                    try {
                        this.entry.finish();
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
                return true;
        }
    }
}
