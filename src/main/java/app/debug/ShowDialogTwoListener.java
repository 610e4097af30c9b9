/*
 * Asks the activity to show dialog 2 on each tap; this is the counterpart of the listener that
 * requests dialog 3.
 */
package app.debug;

import android.view.View;

import com.pelsavio.optimizer.ui.AutoSaverActivity;

public final class ShowDialogTwoListener implements View.OnClickListener {
    public final AutoSaverActivity activity;

    public ShowDialogTwoListener(AutoSaverActivity foo) {
        this.activity = foo;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        this.activity.showDialog(2);
    }
}
