/*
 * Runs one posted action on the RunningAppsActivity held as the DispatchHandler's target. Kind 0
 * finishes the activity and then calls reportProgress with false, 100 and a null text. Every other
 * kind shows a long toast with the auto-close hint string.
 */
package app.debug;

import android.widget.Toast;

import app.messages.DispatchHandler;

import com.pelsavio.optimizer.R;
import com.pelsavio.optimizer.ui.RunningAppsActivity;

public final class RunningAppsTask implements Runnable {
    public final int kind;
    public final DispatchHandler holder;

    public RunningAppsTask(DispatchHandler target, int kind) {
        this.kind = kind;
        this.holder = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                ((RunningAppsActivity) holder.target).finish();
                ((RunningAppsActivity) holder.target).reportProgress(false, 100f, null);
                break;
            default:
                Toast.makeText((RunningAppsActivity) holder.target, R.string.batt_opt_toast_auto_close_hint, Toast.LENGTH_LONG).show();
        }
    }

}
