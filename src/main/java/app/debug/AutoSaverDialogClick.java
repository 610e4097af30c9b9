/*
 * Handles a choice made in one of the auto-saver dialogs, and the kind given at construction picks
 * the branch. Kinds 0 and 2 map the chosen item to a screen-off or Wi-Fi-off time. Each stores
 * that time in MMKV, turns the matching mode-controller check on or off and rewrites the summary
 * text. Kinds 1 and 3 map the item to a resume delay, store it and rewrite the text. Kind 4
 * enables the auto saver. Any other kind unchecks the box. Every branch ends by dismissing the
 * dialog.
 */
package app.debug;

import android.content.Context;
import android.content.DialogInterface;

import app.screenprefs.ScreenPrefs;
import app.wifiprefs.WifiPrefs;
import battery.mode.BatteryModeManager;

import com.tencent.mmkv.MMKV;
import com.pelsavio.optimizer.R;
import com.pelsavio.optimizer.ui.AutoSaverActivity;

public final class AutoSaverDialogClick implements android.content.DialogInterface.OnClickListener {
    /**
     * The branch chosen in onClick: 0 is the screen-off time, 1 the screen resume delay, 2 the
     * Wi-Fi-off time, 3 the Wi-Fi resume delay, 4 the enable path, and anything else the uncheck
     * path.
     */
    public final int kind;
    public final AutoSaverActivity activity;

    public AutoSaverDialogClick(AutoSaverActivity target, int kind) {
        this.kind = kind;
        activity = target;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0:
                // An index outside 0 to 2 leaves screenOffTime unchanged, and that old value is
                // still stored and applied below.
                switch (which) {
                    case 0:
                        activity.screenOffTime = 1;
                        break;
                    case 1:
                        activity.screenOffTime = 2;
                        break;
                    case 2:
                        activity.screenOffTime = Integer.MAX_VALUE;
                        break;
                }
                ((MMKV) ((ScreenPrefs) activity.settings.screenPrefs).mmkv)
                        .putInt("time_when_smart_screen_check", activity.screenOffTime);
                // Integer.MAX_VALUE is the value set by item 2. It turns the screen check off in
                // the mode controller, and any other value turns it on.
                if (activity.screenOffTime == Integer.MAX_VALUE) {
                    BatteryModeManager.getInstance((Context) activity.settings.ctx)
                            .modeController.setScreenCheckEnabled(false);
                } else {
                    BatteryModeManager.getInstance((Context) activity.settings.ctx)
                            .modeController.setScreenCheckEnabled(true);
                }
                // The wording follows the value. MAX_VALUE shows the never string, 1 the singular
                // string, and 2 the plural string with 2 filled in.
                if (activity.screenOffTime == Integer.MAX_VALUE) {
                    activity.screenOffText.setText(R.string.battery_save_turn_off_screen_policy_never);
                } else if (activity.screenOffTime == 1) {
                    activity.screenOffText.setText(activity.getString(
                            R.string.battery_save_turn_off_screen_policy_minute,
                            activity.screenOffTime));
                } else {
                    activity.screenOffText.setText(activity.getString(
                            R.string.battery_save_turn_off_screen_policy_minutes,
                            activity.screenOffTime));
                }
                // pendingSave is set in the two time branches and in kind 4, but not in the
                // resume-delay branches 1 and 3.
                activity.pendingSave = true;
                dialog.dismiss();
                break;
            case 1:
                switch (which) {
                    case 0:
                        activity.screenResumeDelay = 10;
                        break;
                    case 1:
                        activity.screenResumeDelay = 15;
                        break;
                    case 2:
                        activity.screenResumeDelay = 20;
                        break;
                }
                ((MMKV) ((ScreenPrefs) activity.settings.screenPrefs).mmkv)
                        .putInt("time_when_smart_screen_resume", activity.screenResumeDelay);
                // A resume delay, such as 15 for item 1, is shown through a string taking the
                // number, and no mode-controller call is made for it.
                activity.screenResumeText.setText(activity.getString(
                        R.string.battery_save_turn_off_screen_cancel_policy_seconds, activity.screenResumeDelay));
                dialog.dismiss();
                break;
            // Works like kind 0 but offers four items, mapping to 1, 3, 5 or Integer.MAX_VALUE.
            // The value is stored in the Wi-Fi prefs and switches the Wi-Fi check.
            case 2:
                switch (which) {
                    case 0:
                        activity.wifiOffTime = 1;
                        break;
                    case 1:
                        activity.wifiOffTime = 3;
                        break;
                    case 2:
                        activity.wifiOffTime = 5;
                        break;
                    case 3:
                        activity.wifiOffTime = Integer.MAX_VALUE;
                        break;
                }
                ((MMKV) ((WifiPrefs) activity.settings.wifiPrefs).mmkv)
                        .putInt("time_when_smart_wifi_check", activity.wifiOffTime);
                if (activity.wifiOffTime == Integer.MAX_VALUE) {
                    BatteryModeManager.getInstance((Context) activity.settings.ctx)
                            .modeController.setWifiCheckEnabled(false);
                } else {
                    BatteryModeManager.getInstance((Context) activity.settings.ctx)
                            .modeController.setWifiCheckEnabled(true);
                }
                if (activity.wifiOffTime == Integer.MAX_VALUE) {
                    activity.wifiOffText.setText(R.string.battery_save_turn_off_wifi_policy_never);
                } else if (activity.wifiOffTime == 1) {
                    activity.wifiOffText.setText(activity.getString(R.string.battery_save_turn_off_wifi_policy_minute, activity.wifiOffTime));
                } else {
                    activity.wifiOffText.setText(activity.getString(R.string.battery_save_turn_off_wifi_policy_minutes, activity.wifiOffTime));
                }
                activity.pendingSave = true;
                dialog.dismiss();
                break;
            case 3:
                switch (which) {
                    case 0:
                        activity.wifiResumeDelay = 10;
                        break;
                    case 1:
                        activity.wifiResumeDelay = 15;
                        break;
                    case 2:
                        activity.wifiResumeDelay = 20;
                        break;
                }
                ((MMKV) ((WifiPrefs) activity.settings.wifiPrefs).mmkv)
                        .putInt("time_when_smart_wifi_resume", activity.wifiResumeDelay);
                activity.wifiResumeText.setText(activity.getString(R.string.battery_save_turn_on_wifi_policy_seconds, activity.wifiResumeDelay));
                dialog.dismiss();
                break;
            // Checks autoSaverCheckBox, enables the auto saver in settings and turns the options
            // on, which mirrors the disable path in AutoSaverCheckClick.
            case 4:
                activity.autoSaverCheckBox.setChecked(true);
                activity.settings.setAutoSaverEnabled(true);
                activity.setOptionsEnabled(true);
                activity.pendingSave = true;
                dialog.dismiss();
                break;
            // Every other kind unchecks autoSaverCheckBox and dismisses the dialog without
            // changing settings.
            default:
                activity.autoSaverCheckBox.setChecked(false);
                dialog.dismiss();
        }
    }

}
