/*
 * Opens the activity's managed dialog with id 1 through showDialog. Unlike the advanced screen's
 * version, it sets no change flag.
 */
package app.debug;

import android.view.View;

import com.pelsavio.optimizer.ui.AutoSaverActivity;

public final class AutoSaverShowDialog1Click implements android.view.View.OnClickListener {
    public final AutoSaverActivity activity;

    public AutoSaverShowDialog1Click(AutoSaverActivity a) {
        activity = a;
    }

    @Override
    public void onClick(View v) {
        activity.showDialog(1);
    }
}
