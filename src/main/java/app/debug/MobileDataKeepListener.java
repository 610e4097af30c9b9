/*
 * Saves the tapped checkbox's state as mobile_data_connection_keep_enable in the activity's
 * settings store, so the stored value always equals isChecked after the click. The view is cast to
 * CheckBox without a check.
 */
package app.debug;

import android.view.View;
import android.widget.CheckBox;

import com.pelsavio.optimizer.ui.AutoSaverActivity;

import prefs.PrefStore;

public final class MobileDataKeepListener implements View.OnClickListener {
    public final AutoSaverActivity activity;

    public MobileDataKeepListener(AutoSaverActivity autoSaverActivity) {
        this.activity = autoSaverActivity;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        if (((CheckBox) view).isChecked()) {
            ((PrefStore) this.activity.settings.prefs).putBoolean("mobile_data_connection_keep_enable", true);
        } else {
            ((PrefStore) this.activity.settings.prefs).putBoolean("mobile_data_connection_keep_enable", false);
        }
    }
}
