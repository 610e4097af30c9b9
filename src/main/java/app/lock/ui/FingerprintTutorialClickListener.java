/*
 * Click listener for the fingerprint tutorial screen, whose behaviour is chosen by the mode given
 * at construction. Mode 0 turns on fingerprint unlock in MMKV, locks the next and skip controls,
 * shows and animates the second tutorial illustration, then hands off to a SwitchRunnable on the
 * activity's handler one second later. Every other mode simply finishes the activity.
 */
package app.lock.ui;

import com.pelsavio.tmmspersonal.R;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.tencent.mmkv.MMKV;
import com.pelsavio.trendvpn.core.SwitchRunnable;
import com.pelsavio.tmmssuite.consumer.parentalControls.page.FingerprintTutorialActivity;

import app.log.Logger2;
import app.prefs.PrefsHolder;

public final class FingerprintTutorialClickListener implements View.OnClickListener {
    public final int mode;
    public final FingerprintTutorialActivity activity;

    public FingerprintTutorialClickListener(FingerprintTutorialActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0: {
                int source = FingerprintTutorialActivity.DEFAULT_SOURCE;
                // The preference is written first, so the flag is stored even if the activity goes
                // away before the delayed step runs.
                MMKV prefs = PrefsHolder.mmkv;
                prefs.putBoolean("use_fingerprint_for_unlock", true);
                Logger2.log("TMMS Fingerprint Settings: (Tutorial) true isChecked : true");
                // Disabled views deliver no clicks, so next and skip cannot be tapped again while
                // the delayed runnable is pending; skip is also recoloured to look inactive.
                activity.nextButton.setEnabled(false);
                activity.skipText.setEnabled(false);
                activity.skipText.setTextColor(activity.getResources().getColor(R.color.disabled_text));
                activity.illustrationView.setImageResource(R.drawable.tutorial_step2_illustration_1600);
                Animation anim = AnimationUtils.loadAnimation(activity, R.anim.fade_in_out);
                activity.illustrationView.startAnimation(anim);
                // The runnable is posted on the activity's own handler with a 1000 ms delay, which
                // gives the fade animation time to play before the next step.
                SwitchRunnable runnable = new SwitchRunnable(activity, 5);
                activity.handler.postDelayed(runnable, 1000L);
                return;
            }
            // Any mode other than 0 closes the tutorial without changing stored settings.
            default: {
                int source = FingerprintTutorialActivity.DEFAULT_SOURCE;
                activity.finish();
                return;
            }
        }
    }
}
