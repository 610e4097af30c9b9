/*
 * Shows a survey prompt screen with a delayed fade-in of its body and a one-shot Lottie animation,
 * then acts on the user's button choice. onCreate removes the title bar and inflates the layout.
 * It then calls initView, which hides the body and schedules its fade, and showSurveyAnimation,
 * and finally reports the screen as shown to SurveyManager. onResume closes the screen when the
 * current survey is no longer NPS, then records a display event. Each button logs its label to
 * FireBaseTracker when a survey source exists, then closes the screen.
 */
package com.pelsavio.tmmssuite.service.localsurvey;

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

import com.airbnb.lottie.LottieAnimationView;
import com.pelsavio.tmmssuite.CommonWebView;
import com.pelsavio.tmmspersonal.R;
import com.pelsavio.tmmssuite.tracker.BaseActivity;
import com.pelsavio.tmmssuite.tracker.FireBaseTracker;

public class NPSSurveyActivity extends BaseActivity {

    private static final String LOG_TAG = "NPSSurveyActivity";

    private View mBody;
    private LottieAnimationView mAnimationView;

    // Accessors used by the animation callbacks.
    public static LottieAnimationView getAnimationView(NPSSurveyActivity activity) {
        return activity.mAnimationView;
    }

    public static View getBody(NPSSurveyActivity activity) {
        return activity.mBody;
    }

    private void initView() {
        mBody = findViewById(R.id.body);
        // The body stays invisible until the alpha animation attached in showBodyAnimation starts
        // drawing it.
        mBody.setVisibility(View.INVISIBLE);

        TextView detailTxt = findViewById(R.id.show_in_app_msg7);
        String msg7 = getResources().getString(R.string.show_in_app_msg7);
        String deviceName = getResources().getString(R.string.model);
        // The model string fills the format placeholders of the msg7 text, so the message names
        // the device.
        detailTxt.setText(String.format(msg7, deviceName));

        mAnimationView = findViewById(R.id.animation_view);
        LottieTaskListener animListener = new LottieTaskListener(0);
        mAnimationView.addAnimatorListener(animListener);

        showBodyAnimation();
    }

    public static void show(Activity activity) {
        Intent intent = new Intent(activity, NPSSurveyActivity.class);
        activity.startActivity(intent);

        activity.overridePendingTransition(R.anim.tm_fade_in, -1);
    }

    /**
     * Fades the body from fully transparent to opaque over 1300 ms, starting about 1000 ms from
     * now, so it is fully shown about 2.3 s after initView.
     */
    private void showBodyAnimation() {
        Animation animation = new AlphaAnimation(0, 1);
        animation.setDuration(1300);
        AnimationEndListener animationEndListener = new AnimationEndListener(this, 5);
        animation.setAnimationListener(animationEndListener);
        animation.setInterpolator(new LinearInterpolator());
        mBody.setAnimation(animation);
        // setAnimation only attaches the animation, so setting the start time afterwards still
        // delays the start until the first draw past that time.
        animation.setStartTime(AnimationUtils.currentAnimationTimeMillis() + 1000);
    }

    /**
     * Loads survey.json with its images from anim/survey/ and plays it once; the runnable posted
     * 200 ms later runs on the view's UI thread.
     */
    private void showSurveyAnimation() {
        mAnimationView.setImageAssetsFolder("anim/survey/");
        mAnimationView.setAnimation("survey.json");
        mAnimationView.loop(false);
        mAnimationView.postDelayed(new DispatchRunnable(this, 2), 200);
    }

    /**
     * With no current survey source, the click is not tracked at all.
     */
    private void trackSurveyBtnClicked(String desc) {
        String surveySource = SurveyManager.INSTANCE.getCurrentSurveySource();
        if (surveySource == null) {
            return;
        }

        FireBaseTracker.getInstance(this).trackSurveyBtnClick(surveySource, desc);
    }

    private void trackNpsUIShow() {
        String surveySource = SurveyManager.INSTANCE.getCurrentSurveySource();
        if (surveySource != null) {
            FireBaseTracker.getInstance(this).trackSurveyUIShow(surveySource);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Handles the three prompt buttons; any other view id matches no case and does nothing.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_maybe_later:
                trackSurveyBtnClicked("maybe_later");
                finish();
                break;
            case R.id.btn_take_survey:
                trackSurveyBtnClicked("take_survey");
                String surveyUrl = SurveyManager.INSTANCE.getNpsSurveyUrl();
                // Opens the survey URL in CommonWebView, then finishes so that Back from the
                // survey skips this prompt.
                Intent intent = CommonWebView.createIntent(this, surveyUrl);
                startActivity(intent);

                finish();
                break;
            case R.id.btn_skip:
                trackSurveyBtnClicked("skip");
                // Falls back to NPSPRO when the manager has no current type, so the skip
                // notification always gets a type.
                SurveyType type = SurveyManager.INSTANCE.getCurrentSurveyType();
                if (type == null) {
                    type = SurveyType.NPSPRO;
                }
                SurveyManager.INSTANCE.notifySurveySkipped(type);

                finish();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must run before setContentView; Android rejects window feature requests once content has
        // been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_nps_survey);

        initView();
        showSurveyAnimation();

        SurveyManager.INSTANCE.notifyNpsSurveyActivityShown();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onResume() {
        super.onResume();

        // finish() does not return early, so trackNpsUIShow below still runs for a screen that is
        // closing.
        if (!SurveyManager.INSTANCE.isCurrentSurveyNps()) {
            finish();
        }

        trackNpsUIShow();
    }
}
