/*
 * Button listener for SettingsActivity's dialog that appears when "icon_preference" is switched
 * off. Action 0 puts the check box back to the state isTballShown reports. Any other action writes
 * false to "show_tball" and tells MainService to "set" or "clear" "tball", depending on what
 * isTballShown returns afterwards.
 */
package com.pelsavio.tmmssuite.consumer.main.ui;

import android.content.DialogInterface;
import android.preference.CheckBoxPreference;

import com.pelsavio.tmmssuite.consumer.MainService;

import app.prefs.PrefsHolder;

public final class SettingsDialogClickListener implements DialogInterface.OnClickListener {
    public final int action;
    public final SettingsActivity activity;

    public SettingsDialogClickListener(SettingsActivity settingsActivity, int i) {
        this.action = i;
        this.activity = settingsActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.action) {
            case 0:
                ((CheckBoxPreference) this.activity.findPreference("icon_preference")).setChecked(PrefsHolder.isTballShown());
                return;
            default:
                PrefsHolder.editor.putBoolean("show_tball", false);
                String str2 = SettingsActivity.TAG;
                if (PrefsHolder.isTballShown()) {
                    MainService.startWithNotification(this.activity, "set", "tball");
                    return;
                } else {
                    MainService.startWithNotification(this.activity, "clear", "tball");
                    return;
                }
        }
    }
}
