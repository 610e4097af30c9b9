/*
 * Shows a rate-the-app dialog whose text and buttons depend on the rate_extra_from extra, and
 * limits automatic showings per day through preference counters. onCreate records that the dialog
 * is showing, may finish at once, and otherwise builds the sized dialog with its spinning logo.
 * onClick sends the user on to rating, feedback or a confirmation screen. onDestroy clears the
 * showing state, may launch the main screen, and can count a dismissal. The backPressed flag links
 * them: it stays true unless a button or an early exit clears it, and only while it is true does
 * onDestroy count the close as a dismissal.
 */
package com.pelsavio.tmmssuite.consumer.main.ui;

import com.pelsavio.tmmspersonal.R;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import app.browserhistory.MpaNetworkUtils;
import app.log.Logger2;
import app.menu.MenuCommonOperation;
import app.prefs.PrefsHolder;
import promo.CrossPromoState;
import app.util.AppUtils;

import com.tencent.mmkv.MMKV;
import com.pelsavio.tmmssuite.tracker.BaseActivity;
import com.pelsavio.tmmssuite.tracker.FireBaseTracker;
import com.pelsavio.tmmssuite.tracker.TrackedLauncher;

import java.util.Calendar;

public class RateDialogActivity extends BaseActivity {
    public static final String logTag = Logger2.getTag(RateDialogActivity.class);
    /**
     * True means the coming onDestroy counts as a dismissal; onClick and the early exits in
     * onCreate set it false.
     */
    public boolean backPressed;
    public String rateSource = "";

    @Override
    public final void onBackPressed() {
        super.onBackPressed();
        backPressed = true;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        // Marks the dialog as showing with 1; onDestroy reads this key before resetting it to 0.
        PrefsHolder.prefs.putInt("rate_show_status", 1);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_rate_app_2);
        AppUtils.setupActivity(this);

        // Defaults to counting a dismissal, so any close that isn't cleared below or in onClick
        // adds to the daily count, including the back key.
        backPressed = true;
        Intent intent = getIntent();

        rateSource = intent.getStringExtra("rate_extra_from");
        // With no source the dialog closes at once and is not counted as dismissed.
        if (TextUtils.isEmpty(rateSource)) {
            backPressed = false;
            finish();
            return;
        }

        // Manual requests bypass the daily limit. Only the day of the month is stored and
        // compared. On the same day number, a count of 3 or more closes the dialog uncounted. On a
        // different day number, that day is saved and the count restarts at 0.
        if (!rateSource.equals("fromManual")) {
            Calendar calendar = Calendar.getInstance();
            int currentDay = calendar.get(Calendar.DAY_OF_MONTH);
            MMKV prefs = PrefsHolder.prefs;
            int oldDay = prefs.getInt("rate_current_day", 0);
            if (oldDay == currentDay) {
                int dismissCount = PrefsHolder.prefs.getInt("rate_dismiss_count", 0);
                if (dismissCount >= 3) {
                    backPressed = false;
                    finish();
                    return;
                }
            } else {
                PrefsHolder.prefs.putInt("rate_current_day", currentDay);
                PrefsHolder.prefs.putInt("rate_dismiss_count", 0);
            }
        }

        TextView title = findViewById(R.id.dialog_title);
        TextView dialog_description = findViewById(R.id.dialog_description);
        TextView dialog_ok = findViewById(R.id.dialog_ok);
        TextView dialog_cancel = findViewById(R.id.dialog_cancel);
        TextView dialog_close = findViewById(R.id.dialog_close);

        dialog_ok.setClickable(true);
        dialog_cancel.setClickable(true);
        dialog_close.setClickable(true);


        // FromEvrivo and fromManual hide the close button and then fall through to the FromAuto
        // texts; unlisted sources keep the layout's defaults.
        switch (rateSource) {
            case "fromSystemTuner":
                dialog_close.setVisibility(View.GONE);
                title.setText(getString(R.string.rate_dialog_with_battery_gain_memory, getIntent().getStringExtra("rate_battery_gain_memory")));
                break;
            case "FromEvrivo":
            case "fromManual":
                dialog_close.setVisibility(View.GONE);
            case "FromAuto":
                title.setText(R.string.rate_dialog_message);
                dialog_ok.setText(R.string.rate_dialog_btn_ok);
                dialog_cancel.setText(R.string.rate_dialog_btn_later);
                dialog_description.setVisibility(View.GONE);
                break;
            case "FromScan":
                dialog_close.setVisibility(View.GONE);
                title.setText(R.string.rate_dialog_with_wtp_message);
                break;
            case "FromFacebookScan":
                dialog_close.setVisibility(View.GONE);
                title.setText(R.string.rate_dialog_with_facebook_message);
                break;
            default:
                break;
        }

        DisplayMetrics dm = getResources().getDisplayMetrics();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Sizes the window to 80% of the screen width, for example 864 pixels on a 1080-pixel-wide
        // screen.
        lp.width = (int) (dm.widthPixels * 0.8);
        getWindow().setAttributes(lp);

        ImageView rooster = findViewById(R.id.dialog_logo);
        // Spins the logo about its centre once every 3 seconds at constant speed, restarting
        // without end.
        RotateAnimation rotate = new RotateAnimation(0f, 359f, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
                rotate.setDuration(3000);
                rotate.setRepeatCount(Animation.INFINITE);
                rotate.setRepeatMode(Animation.RESTART);
                rotate.setInterpolator(new LinearInterpolator());
        rooster.setAnimation(rotate);
                rotate.startNow();
        FireBaseTracker.getInstance(getApplicationContext()).trackRatingTrigger(rateSource);
    }


    public void onClick(View v) {
        // A button press is a deliberate choice, so onDestroy must not count it as a dismissal.
        backPressed = false;
        switch (v.getId())
        {
            case R.id.dialog_ok:
                // Manual and automatic sources go straight to rating; every other source first
                // opens the confirmation screen with the google_play type and the same source.
                if (rateSource.equals("fromManual") || rateSource.equals("FromAuto"))
                {
                    MenuCommonOperation menuCommonOperation = new MenuCommonOperation(RateDialogActivity.this);
                    menuCommonOperation.rateApp();
                }
                else
                {
                    Intent intent = new Intent(this, RateConfirmDialogActivity.class);
                    intent.putExtra("confirm_extra_type", "google_play");
                    intent.putExtra("rate_extra_from", rateSource);
                    startActivity(intent);
                }
                // Set by both the rate and feedback choices; the close button leaves it unchanged.
                PrefsHolder.prefs.putBoolean("never_show_rate_recommend", true);
                // Schedules the cross-promo popup only when promo isn't eligible and has never
                // been shown before.
                if (!CrossPromoState.isPromoEligible() && !CrossPromoState.prefs.getBoolean("cross_promote_ever_shown_before", false))
                {
                    // two days from now
                    CrossPromoState.prefs.putLong("time_for_promote_auto_popup", System.currentTimeMillis() + 172800000L);
                }
                finish();
                break;
            case R.id.dialog_cancel:
                if (rateSource.equals("fromManual") || rateSource.equals("FromAuto")) {
                    FeedbackActivity.openFeedback(RateDialogActivity.this);
                } else {
                    Intent intent = new Intent(this, RateConfirmDialogActivity.class);
                    intent.putExtra("confirm_extra_type", "feedback");
                    intent.putExtra("rate_extra_from", rateSource);
                    startActivity(intent);
                }
                PrefsHolder.prefs.putBoolean("never_show_rate_recommend", true);
                finish();
                break;
            case R.id.dialog_close:
                // Closing only turns on MainUIHelper.debugLogging and finishes; no dismissal is
                // counted because backPressed is already false.
                MainUIHelper.debugLogging = true;
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public final void onDestroy() {

        super.onDestroy();
        // When the status is 2, it starts MPA if consent and EULA acceptance are both present,
        // broadcasts the login-success action, and launches TrackedLauncher with Trigger 1.
        if (PrefsHolder.prefs.getInt("rate_show_status", 0) == 2) {
            boolean consented = AppUtils.hasUserConsent(getApplicationContext());
            if (consented && PrefsHolder.isEulaAccepted()) {
                MpaNetworkUtils.startMpa(getApplicationContext());
                Logger2.debug(logTag, "mpa start, eula has been accepted");
            }
            Logger2.debug(logTag, "rate goToMainUI");
            Intent noti = new Intent("com.tmmssuite.consumer.login.success");
            Logger2.sendLocalBroadcast(this, noti);
            Intent intent = new Intent(this, TrackedLauncher.class);
            intent.putExtra("Trigger", 1);
            startActivity(intent);
        }
        // Reset after the check so the next showing starts from the state that onCreate writes.
        PrefsHolder.prefs.putInt("rate_show_status", 0);
        if (backPressed) {
            int dismissCount = PrefsHolder.prefs.getInt("rate_dismiss_count", 0);
            // Capped at 3, the value at which onCreate starts refusing automatic showings for that
            // day.
            if (dismissCount < 3) {
                dismissCount++;
                PrefsHolder.prefs.putInt("rate_dismiss_count", dismissCount);
            }
        }
    }
}
