/*
 * Shows a title-less, dialog-style prompt. onCreate inflates the layout, checks that five child
 * views exist and stores the root, animation and action views in binding before setting the
 * content view. If any check fails, onCreate throws, naming the first missing view. onResume then
 * sets up and starts the looping animation through binding, so it depends on onCreate having
 * finished. Creation also stops touches outside the window from finishing the screen.
 */
package com.pelsavio.billingsecurity.ui;

import app.guide.listener.DebouncedClickListener;

import app.tutorial.ViewFinder;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.pelsavio.tmmssuite.consumer.main.ui.ClickAction;
import com.pelsavio.tmmssuite.tracker.BaseActivity;

import app.prefs.PrefsHolder;

import app.util.AppUtils;

import app.util.callbacks.AesCipherFactory;

/**
 * Dialog-style prompt for EvriVo. It plays a looping Lottie animation and writes the first-use
 * flag as false every time it is created.
 */
public class EvriVoPromptActivity extends BaseActivity {

    public AesCipherFactory binding;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // The no-title feature is requested before super.onCreate and before any content is set,
        // because window features must be requested before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        View root = getLayoutInflater().inflate(2131558792, null, false);
        // Bind the required child views; a missing one is reported by its resource name.
        int missingId = 2131361905;
        LottieAnimationView animationView = (LottieAnimationView) ViewFinder.findView(2131361905, root);
        if (animationView != null) {
            // missingId is updated just before each lookup, so when a lookup returns null it holds
            // the ID that failed rather than an earlier one.
            missingId = 2131362081;
            TextView actionView = (TextView) ViewFinder.findView(2131362081, root);
            if (actionView != null) {
                missingId = 2131363083;
                if ((LinearLayout) ViewFinder.findView(2131363083, root) != null) {
                    missingId = 2131363978;
                    if ((TextView) ViewFinder.findView(2131363978, root) != null) {
                        missingId = 2131364274;
                        if ((TextView) ViewFinder.findView(2131364274, root) != null) {
                            FrameLayout rootLayout = (FrameLayout) root;
                            binding = new AesCipherFactory(rootLayout, animationView, actionView);
                            setContentView(rootLayout);

                            AppUtils.setupWindow(this);
                            PrefsHolder.editor.putBoolean("first_use_pg", false);
                            // Touches outside the window do not close this screen, so it stays
                            // until something else finishes it.
                            setFinishOnTouchOutside(false);
                            ((TextView) binding.actionView).setOnClickListener(new DebouncedClickListener(new ClickAction(this, 1)));
                            return;
                        }
                    }
                }
            }
        }
        String resourceName = root.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @Override
    public final void onResume() {
        // This runs on every resume, so the asset folder and animation file are set again and
        // playback restarts each time the screen comes back. It needs binding, which only a
        // completed onCreate sets.
        super.onResume();

        ((LottieAnimationView) binding.animationView).setImageAssetsFolder("anim/evrivo_promption/");
        ((LottieAnimationView) binding.animationView).setAnimation("evrivo_promption.json");
        ((LottieAnimationView) binding.animationView).loop(true);
        ((LottieAnimationView) binding.animationView).playAnimation();
    }


}
