/*
 * A dialog key listener whose kind picks the behaviour. Kind 0 consumes every key and dismisses
 * the dialog on key code 4. Any other kind finishes the activity on key code 84 or back, and
 * returns false for other keys so they are left unhandled.
 */
package com.pelsavio.tmmssuite.consumer.license.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

public final class InputAKKeyListener implements DialogInterface.OnKeyListener {
    public final int kind;
    public final InputAKActivity activity;

    public InputAKKeyListener(InputAKActivity activity, int i) {
        this.kind = i;
        this.activity = activity;
    }

    @Override
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        boolean handled;
        switch (kind) {
            case 0:
                // Both branches report the event as handled; only key code 4 also dismisses the
                // dialog.
                if (keyCode != 4) {
                    handled = true;
                    break;
                } else {
                    dialog.dismiss();
                    handled = true;
                    break;
                }
            default:
                // This branch reads the code from the event, not from the keyCode parameter.
                if (event.getKeyCode() != 84 && event.getKeyCode() != KeyEvent.KEYCODE_BACK) {
                    handled = false;
                    break;
                } else {
                    activity.finish();
                    handled = true;
                    break;
                }
        }
        return handled;
    }
}
