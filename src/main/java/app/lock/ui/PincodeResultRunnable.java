/*
 * Runnable that resets the PIN screen after a failed entry. It reads the activity from the
 * PinTextWatcher's target field, which must hold an APPLockPincodeActivity or the casts throw
 * ClassCastException. Both modes clear the PIN field; they differ only in the title message and
 * its colour.
 */
package app.lock.ui;

import com.pelsavio.tmmspersonal.R;

import com.pelsavio.tmmssuite.consumer.parentalControls.page.APPLockPincodeActivity;

import app.account.listeners.PinTextWatcher;

public final class PincodeResultRunnable implements Runnable {
    public final int mode;
    public final PinTextWatcher target;

    public PincodeResultRunnable(PinTextWatcher target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void run() {
        // Mode 0 shows the retry message; any other mode shows the setup-failure message.
        switch (mode) {
            case 0: {
                ((com.pelsavio.tmmssuite.consumer.parentalControls.page.APPLockPincodeActivity) target.target).titleText.setText(R.string.pin_input_try_num_message);
                ((APPLockPincodeActivity) target.target).pinView.setText("");
                return;
            }
            default: {
                ((com.pelsavio.tmmssuite.consumer.parentalControls.page.APPLockPincodeActivity) target.target).titleText.setText(R.string.pin_code_setup_fail);
                com.pelsavio.tmmssuite.consumer.parentalControls.page.APPLockPincodeActivity target2 = (APPLockPincodeActivity) target.target;
                // The failure title is also turned red, which mode 0 does not do.
                target2.titleText.setTextColor(target2.getResources().getColor(R.color.border_red));
                ((APPLockPincodeActivity) target.target).pinView.setText("");
                return;
            }
        }
    }
}
