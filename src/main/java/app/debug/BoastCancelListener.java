/*
 * Handles a cancel tap in BoastActivity by logging it and setting the cancelled flag on the
 * activity's AppMemoryCleaner. Acting on that flag is left to the cleaner.
 */
package app.debug;

import android.view.View;

import com.pelsavio.optimizer.ui.BoastActivity;

import app.log.Logger2;

public final class BoastCancelListener implements View.OnClickListener {
    public final BoastActivity activity;

    public BoastCancelListener(BoastActivity activity) {
        this.activity = activity;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        Logger2.debug("BoastActivity", "click cancel");
        AppMemoryCleaner killThread = this.activity.killThread;
        Logger2.log("KillProcessThread cancel");
        killThread.cancelled = true;
    }
}
