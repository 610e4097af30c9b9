package runnables;

import android.app.AlertDialog;
import android.content.Context;

import com.pelsavio.tmmssuite.consumer.main.ui.MainActivity;
import com.pelsavio.tmmssuite.consumer.parentalControls.lockscreen.ApplockScreenViewOIDC;

/**
 * A task that hands one number to a screen on the main thread: mode 6 shows a scan's progress on
 * the main screen, mode 7 shows a sign-in error code on the app-lock screen.
 */
public final class IntTask implements Runnable {

    private final int value;
    private final int mode;
    private final Object target;

    public IntTask(int value, int mode, Object target) {
        this.value = value;
        this.mode = mode;
        this.target = target;
    }

    @Override
    public void run() {
        execute(value);
    }

    public void execute(int number) {
        if (mode == 6) {
            ((MainActivity) target).setScanProgress(number, false);
        } else {
            Context context = ((ApplockScreenViewOIDC) target).getContext();
            new AlertDialog.Builder(context)
                    .setTitle(2131888750)
                    .setMessage(context.getString(2131886373) + "\n\nERROR_CODE: " + number)
                    .setNegativeButton(2131887572, null)
                    .show();
        }
    }
}
