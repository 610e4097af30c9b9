/*
 * Runs one of two UI steps for MainActivity, picked by the action code given at construction.
 * Action 0 makes the main scan button visible and clears the activity's entry-animation flag. Any
 * other code starts the feature-card animation once, and only if the activity is still running and
 * its shouldAnimate flag is set.
 */
package com.pelsavio.tmmssuite.consumer.main.ui;

import java.util.ArrayList;

import app.callbacks.TaskRunnable;
import app.log.Logger2;
import app.util.AppUtils;

public final class AnimationRunnable implements Runnable {
    public final int action;
    public final MainActivity activity;

    public AnimationRunnable(MainActivity mainActivity, int i) {
        this.action = i;
        this.activity = mainActivity;
    }

    @Override
    public final void run() {
        // Only action 0 has its own case; every other value takes the card-animation branch.
        switch (this.action) {
            case 0:
                AppUtils.setVisibility(0, this.activity.mainScanButton);
                this.activity.playEntryAnim = false;
                return;
            default:
                MainActivity mainActivity = this.activity;
                int selectedPosition = MainActivity.savedProgress;
                synchronized (mainActivity) {
                }
                if (!this.activity.isRunning()) {
                    return;
                } else if (this.activity.shouldAnimate) {
                    // Clearing shouldAnimate before posting means a second run of this branch does
                    // nothing until the flag is set again.
                    this.activity.shouldAnimate = false;
                    this.activity.featureCardAdapter.animating = false;
                    Logger2.info("MainActivity", "startFeatureCardAnimation");
                    ArrayList list = this.activity.featureCardAdapter.featureCards;
                    if (list != null && list.size() > 0) {
                        int size = list.size();
                        for (int i = 0; i < size; i++) {
                            FeatureCardItem featureCardItem = (FeatureCardItem) list.get(i);
                            // only the last card is flagged
                            boolean z = i == size + -1;
                            featureCardItem.selected = z;
                            // Each card's start is delayed by its own position value in
                            // milliseconds, so positions 0, 100 and 200 start one after another in
                            // that order.
                            featureCardItem.view.postDelayed(new TaskRunnable(featureCardItem, 25), (long) featureCardItem.position);
                        }
                        return;
                    }
                    return;
                }
        }
    }
}
