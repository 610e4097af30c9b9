/*
 * Handles key presses on dialogs shown by ExtendProtection, and the action code given at
 * construction decides what a matching key does. Actions 0 and 1 finish the activity, and any
 * other code dismisses the dialog and calls startMainEntry(false). Each branch acts only on the
 * same two key codes and returns true to consume them. Every other key returns false, so the
 * dialog's default handling still runs.
 */
package com.pelsavio.tmmssuite.consumer.main.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

public final class ExtendProtectionKeyListener implements DialogInterface.OnKeyListener {
    public final int action;
    public final ExtendProtection protection;

    public ExtendProtectionKeyListener(ExtendProtection extendProtection, int action) {
        this.action = action;
        this.protection = extendProtection;
    }

    @Override
    public final boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
        ExtendProtection extendProtection = protection;
        switch (action) {
            case 0:
                String str = ExtendProtection.TAG;
                if (keyEvent.getKeyCode() == 84 || keyEvent.getKeyCode() == 4) {
                    extendProtection.finish();
                    return true;
                }
                break;
            case 1:
                String str2 = ExtendProtection.TAG;
                if (keyEvent.getKeyCode() == 84 || keyEvent.getKeyCode() == 4) {
                    extendProtection.finish();
                    return true;
                }
                break;
            default:
                String str3 = ExtendProtection.TAG;
                if (keyEvent.getKeyCode() == 84 || keyEvent.getKeyCode() == 4) {
                    dialogInterface.dismiss();
                    extendProtection.startMainEntry(false);
                    return true;
                }
                break;
        }
        return false;
    }
}
