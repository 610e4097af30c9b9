/*
 * Asks the activity to show dialog 3 on each tap; the id picks which dialog the activity builds.
 */
package app.debug;

import android.view.View;

import com.pelsavio.optimizer.ui.AutoSaverActivity;

public final class ShowDialogThreeListener implements View.OnClickListener {
    public final AutoSaverActivity activity;

    public ShowDialogThreeListener(AutoSaverActivity autoSaverActivity) {
        this.activity = autoSaverActivity;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        this.activity.showDialog(3);
    }
}
