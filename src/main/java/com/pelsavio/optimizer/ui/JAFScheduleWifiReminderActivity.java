/*
 * Shows a dialog-styled reminder with two buttons. Each button's click goes through a debouncer to
 * its own listener. The title and message text depend on whether the device has telephony. Leaving
 * the screen without a button press counts as a dismissal: back or onStop turns off the
 * WifiCloserSettings reminder and stores the wifi_reminder flag as false. The dismissed field
 * makes sure this happens at most once per visible period.
 */
package com.pelsavio.optimizer.ui;

import com.pelsavio.tmmspersonal.R;

import app.connectivity.WifiCloserSettings;
import app.debug.WifiReminderDismissListener;
import app.debug.WifiReminderEnableListener;
import app.guide.listener.DebouncedClickListener;
import app.security.TelephonyFeature;
import app.settings.PreferenceHelper2;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelsavio.tmmssuite.tracker.BaseActivity;

public class JAFScheduleWifiReminderActivity extends BaseActivity {
    /**
     * Holds 0 until the reminder has been turned off and 1 after. onCreate and onResume reset it
     * to 0.
     */
    public int dismissed;
    public static final int DEFAULT_STATE = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to be called before setContentView, otherwise the framework
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.wifi_reminder_dialog_layout);

        Window window = this.getWindow();
        if (null != window) {
            // ColorDrawable(0) is fully transparent, so only the dialog box drawn below is
            // visible.
            window.setBackgroundDrawable(new ColorDrawable(0));
        }

        LinearLayout reminderBox = (LinearLayout) findViewById(R.id.dialog_wifi_closer_reminder);
        reminderBox.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_dialog_box));

        Button btnMobile = (Button) findViewById(R.id.btnMobile);
        btnMobile.setOnClickListener(new DebouncedClickListener(new WifiReminderDismissListener(this)));

        Button btnWifi = (Button) findViewById(R.id.btnWifi);
        btnWifi.setOnClickListener(new DebouncedClickListener(new WifiReminderEnableListener(this)));

        TextView tvTitle = (TextView) findViewById(R.id.tvJAFRemindTitle);
        // TelephonyFeature is looked up for each text view. Both texts use its hasTelephony value
        // to pick between the SIM and no-SIM strings.
        tvTitle.setText(TelephonyFeature.getInstance(getApplicationContext()).hasTelephony ? R.string.and_jaf_schedule_with_sim_title : R.string.and_jaf_schedule_without_sim_title);
        TextView tvMsg = (TextView) findViewById(R.id.tv_msg_do_you_want_to_dis);
        tvMsg.setText(TelephonyFeature.getInstance(getApplicationContext()).hasTelephony ? R.string.jaf_schedule_info_on_disable_mobile_with_sim : R.string.jaf_schedule_info_on_disable_mobile_without_sim);

        dismissed = 0;
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back turns the reminder off and clears the wifi_reminder flag, then still goes on to the
        // default back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && dismissed == 0) {
            WifiCloserSettings.getInstance().reminderEnabled = false;
            PreferenceHelper2.setFlag("wifi_reminder", false);
            dismissed = 1;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final void onResume() {
        // Re-arms the dismissal, so every return to the foreground counts as a new showing.
        dismissed = 0;
        super.onResume();
    }

    @Override
    public final void onStop() {
        super.onStop();

        // Any stop that did not already dismiss, for example going home or being covered by
        // another activity, also turns the reminder off. Back sets dismissed to 1 first, so this
        // does not run the same work a second time.
        if (dismissed == 0) {
            WifiCloserSettings.getInstance().reminderEnabled = false;
            PreferenceHelper2.setFlag("wifi_reminder", false);
            dismissed = 1;
        }
    }
}
