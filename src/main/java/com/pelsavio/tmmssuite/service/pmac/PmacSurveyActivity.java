/*
 * Shows the prompt screen for a PMAC survey and records the user's choice. onCreate lays out the
 * screen, hides the body and schedules its fade-in, loads the Lottie survey animation with a
 * delayed runnable, and tells SurveyManager the screen is shown. onResume closes the screen when
 * SurveyManager's current survey is not a PMAC one. Each button tracks the choice, then either
 * opens the survey URL in a web view, marks the survey skipped, or just closes.
 */
package com.pelsavio.tmmssuite.service.pmac;


import com.pelsavio.tmmspersonal.R;
import app.log.Logger2;

import app.debug.AnimationEndListener;

import app.task3.DispatchRunnable;

import callbacks.LottieTaskListener;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import app.util.AppUtils;

import com.airbnb.lottie.LottieAnimationView;
import com.pelsavio.tmmssuite.CommonWebView;
import com.pelsavio.tmmssuite.service.localsurvey.SurveyManager;
import com.pelsavio.tmmssuite.service.localsurvey.SurveyType;
import com.pelsavio.tmmssuite.tracker.BaseActivity;
import com.pelsavio.tmmssuite.tracker.FireBaseTracker;

public class PmacSurveyActivity extends BaseActivity {
    private static final String LOG_TAG = "PmacSurveyActivity";
    private View mBody;
    private LottieAnimationView mAnimationView;

    // Accessors used by the animation callbacks (AnimationEndListener, DispatchRunnable).
    public static LottieAnimationView getAnimationView(PmacSurveyActivity activity) {
        return activity.mAnimationView;
    }

    public static View getBody(PmacSurveyActivity activity) {
        return activity.mBody;
    }

    private void initView() {
        mBody = findViewById(R.id.body);
        // The body starts invisible so that only the fade-in in showBodyAnimation reveals it.
        mBody.setVisibility(View.INVISIBLE);
        TextView tv = (TextView) findViewById(R.id.titleBar_text);
        // The completion message is a format string filled with the brand name.
        tv.setText(String.format(getResources().getString(R.string.text_survey_complete_message), getResources().getString(R.string.brand)));

        mAnimationView = (LottieAnimationView) findViewById(R.id.lottie);
        mAnimationView.addAnimatorListener(new LottieTaskListener(1));

        showBodyAnimation();
    }

    public static void show(Activity activity) {
        Intent intent = new Intent(activity, PmacSurveyActivity.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.fade_in, -1);
    }

    private void showBodyAnimation() {
        // Fades alpha from 0 to 1 over 1300 ms, starting one second after now. For a current
        // animation time T, the fade runs from T+1000 to T+2300.
        Animation aa = new AlphaAnimation(0.0F, 1.0F);
        aa.setDuration(1300);
        aa.setAnimationListener(new AnimationEndListener(this, 6));
        aa.setInterpolator(new LinearInterpolator());
        // setAnimation with an explicit start time defers the fade until that time and the next
        // draw; startAnimation would begin it at once.
        mBody.setAnimation(aa);
        long startTime = AnimationUtils.currentAnimationTimeMillis();
        startTime += 1000;
        aa.setStartTime(startTime);
    }

    private void showSurveyAnimation() {
        mAnimationView.setImageAssetsFolder("anim/survey/");
        mAnimationView.setAnimation("survey.json");
        // loop(false) plays the survey animation once. The DispatchRunnable posted below runs 200
        // ms later on the view's handler.
        mAnimationView.loop(false);
        mAnimationView.postDelayed(new DispatchRunnable(this, 3), 200L);
    }

    private void trackSurveyBtnClicked(String btnId) {
        FireBaseTracker fbt = FireBaseTracker.getInstance(this);
        fbt.trackSurveyBtnClick("pmac", btnId);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    public void onClick(View view) {
        switch (view.getId()) {
            // Opens the PMAC survey URL supplied by SurveyManager in CommonWebView and closes this
            // prompt.
            case R.id.btnTakeSurvey:
                trackSurveyBtnClicked("take_survey");
                String url = SurveyManager.INSTANCE.getPmacSurveyUrl();
                startActivity(CommonWebView.createIntent(this, url));
                finish();
                break;
            case R.id.btnSkip:
                trackSurveyBtnClicked("skip");
                // Reports the skip for the PMAC survey type before closing.
                SurveyManager.INSTANCE.notifySurveySkipped(SurveyType.PMAC);
                finish();
                break;
            case R.id.btnMaybeLater:
                trackSurveyBtnClicked("maybe_later");
                // Only closes the screen; SurveyManager is not told anything, so the survey stays
                // pending.
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView, which is why this comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pmac_survey_activity_layout);
        AppUtils.setupWindow(this);
        initView();
        showSurveyAnimation();
        // SurveyManager is notified only after the layout and animations are set up.
        SurveyManager.INSTANCE.notifyPmacSurveyActivityShown();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Closes a prompt that is no longer current, for example after the user resumed it once
        // another survey had become current.
        if (!SurveyManager.INSTANCE.isCurrentSurveyPmac()) {
            Logger2.warn(LOG_TAG, "no survey found");
            finish();
        }

        // The UI-show event is tracked on every resume, including repeated resumes of the same
        // screen.
        FireBaseTracker fbt = FireBaseTracker.getInstance(this);
        fbt.trackSurveyUIShow("pmac");
    }
}
