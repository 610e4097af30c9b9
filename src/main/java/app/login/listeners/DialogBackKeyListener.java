/*
 * Key listener for dialogs, where mode picks one of two rules. Modes 0 to 3 and 5 to 9 dismiss on
 * Back and report every key as handled, so no other key reaches the dialog's default handling.
 * Mode 4 and any other value dismiss on Back or Search and report only those keys as handled,
 * letting all others through.
 */
package app.login.listeners;

import android.content.DialogInterface;
import android.view.KeyEvent;

public final class DialogBackKeyListener implements DialogInterface.OnKeyListener {
    public final int mode;

    public DialogBackKeyListener(int mode) {
        this.mode = mode;
    }

    @Override
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        switch (mode) {
            case 0:
                // The event action is not checked, so both the press and the release of Back reach
                // dismiss.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                }
                return true;
            case 1:
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                }
                return true;
            case 2:
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                }
                return true;
            case 3:
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                }
                return true;
            case 4:
                // Unlike the Back-only modes, this one returns false for other keys, so the
                // dialog's default key handling still runs for them.
                if (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH || event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                    return true;
                }
                return false;
            case 5:
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                }
                return true;
            case 6:
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                }
                return true;
            case 7:
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                }
                return true;
            case 8:
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                }
                return true;
            case 9:
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                }
                return true;
            // Every mode value outside 0 to 9 lands here and behaves exactly like mode 4.
            default:
                boolean handled = false;
                if (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH || event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                    handled = true;
                }
                return handled;
        }
    }
}
