/*
 * Change listener for two SettingsActivity preferences, picked by action code. Action 0 handles
 * the icon preference. Switching it on writes "show_tball" true and starts MainService with "set"
 * or "clear". Switching it off only opens a confirmation dialog, and that dialog's buttons do the
 * rest. Any other action stores the "help_improve_tmms" choice and starts or stops MPA to match
 * it. Both branches log the click with FireBaseTracker.
 */
package com.pelsavio.tmmssuite.consumer.main.ui;

import android.preference.Preference;

import com.pelsavio.tmmssuite.consumer.MainService;
import com.pelsavio.tmmssuite.tracker.FireBaseTracker;

import app.dialog2.DialogBuilder;
import app.browserhistory.MpaNetworkUtils;
import app.prefs.PrefsHolder;

public final class SettingsPreferenceChangeListener implements Preference.OnPreferenceChangeListener {
    public final int action;
    public final SettingsActivity activity;

    public SettingsPreferenceChangeListener(SettingsActivity settingsActivity, int i) {
        this.action = i;
        this.activity = settingsActivity;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object obj) {
        boolean booleanValue;
        switch (this.action) {
            case 0:
                FireBaseTracker.getInstance(this.activity).trackSettingsClick("iconShown");
                // The new value must be a Boolean; any other type throws ClassCastException at
                // this cast.
                if (!((Boolean) obj).booleanValue()) {
                    String str = SettingsActivity.TAG;
                    DialogBuilder dialogBuilder = new DialogBuilder(this.activity);
                    dialogBuilder.title = "";
                    dialogBuilder.setMessage(2131888310);
                    dialogBuilder.canceledOnTouchOutside = false;
                    // The negative button carries action 1, which turns the setting off. The
                    // positive button below carries action 0, which restores the box.
                    dialogBuilder.setNegativeButton(2131887572, new SettingsDialogClickListener(this.activity, 1));
                    String positiveText = this.activity.getString(2131886631);
                    SettingsDialogClickListener positiveListener = new SettingsDialogClickListener(this.activity, 0);
                    dialogBuilder.positiveText = positiveText;
                    dialogBuilder.positiveListener = positiveListener;
                    dialogBuilder.show2();
                    break;
                }
                PrefsHolder.editor.putBoolean("show_tball", true);
                String str2 = SettingsActivity.TAG;
                if (PrefsHolder.isTballShown()) {
                    MainService.startWithNotification(this.activity, "set", "tball");
                    break;
                }
                MainService.startWithNotification(this.activity, "clear", "tball");
                break;
            default:
                FireBaseTracker instance = FireBaseTracker.getInstance(this.activity);
                String str3 = "helpImprove";
                instance.trackSettingsClick(str3);
                booleanValue = ((Boolean) obj).booleanValue();
                String str4 = "help_improve_tmms";
                PrefsHolder.editor.putBoolean(str4, booleanValue);
                if (booleanValue) {
                    MpaNetworkUtils.startMpa(this.activity.getApplicationContext());
                    break;
                }
                MpaNetworkUtils.stopMpa(this.activity.getApplicationContext());
                break;
        }

        // Every path returns true, so the preference keeps the new value, even while the
        // switch-off confirmation dialog is still open.
        return true;
    }
}
