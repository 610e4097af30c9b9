/*
 * Handles the three buttons of a FeaturesGuideView, with the button chosen by the action code
 * given at construction. Every action first records that the guide has been shown, and ends by
 * sending FireBaseTracker a click event named for that action. Close and not-now only ask the
 * callback, cast to CheckerAdapter, to close. Sign-in instead treats the callback's target as a
 * FirstTipActivity and tries to start the trial flow, finishing the activity when the flow does
 * not start.
 */
package app.guide;

import android.view.View;

import app.compat2.CheckerAdapter;
import app.log.AppGlobals;

import com.pelsavio.tmmssuite.consumer.main.ui.TrialCredentialHelper;
import com.pelsavio.tmmssuite.consumer.main.ui.guide.FeaturesGuideView;
import com.pelsavio.tmmssuite.consumer.main.ui.guide.FirstTipActivity;
import com.pelsavio.tmmssuite.tracker.FireBaseTracker;

import app.prefs.PrefsHolder;

public final class FeaturesGuideClickListener implements View.OnClickListener {

    public final int action;
    public final FeaturesGuideView guideView;

    public FeaturesGuideClickListener(FeaturesGuideView view, int action) {
        this.action = action;
        this.guideView = view;
    }

    @Override
    public final void onClick(View view) {
        final int i = this.action;
        final FeaturesGuideView guideView = this.guideView;
        // 0 = close, 1 = not now, anything else = sign in
        switch (i) {
            case 0: {
                int id2 = FeaturesGuideView.defaultId;
                PrefsHolder.markFeaturesGuideShown();
                final FeaturesGuideCallback callback = guideView.callback;
                // With no callback, only the shown flag and the tracking event happen.
                if (callback != null) {
                    ((CheckerAdapter) callback).close();
                }
                FireBaseTracker.getInstance(AppGlobals.appContext).trackClick("feeling_curious_close");
                return;
            }
            case 1: {
                int id2 = FeaturesGuideView.defaultId;
                PrefsHolder.markFeaturesGuideShown();
                final FeaturesGuideCallback callback = guideView.callback;
                if (callback != null) {
                    ((CheckerAdapter) callback).close();
                }
                FireBaseTracker.getInstance(AppGlobals.appContext).trackClick("feeling_curious_not_now");
                return;
            }
            default: {
                int id2 = FeaturesGuideView.defaultId;
                PrefsHolder.markFeaturesGuideShown();
                final FeaturesGuideCallback callback = guideView.callback;
                if (callback != null) {
                    // The cast requires the adapter's target to be a FirstTipActivity, or a
                    // ClassCastException is thrown.
                    final FirstTipActivity activity = (FirstTipActivity) ((CheckerAdapter) callback).target;
                    final TrialCredentialHelper tipController = activity.tipController;
                    // The activity is finished when there is no tip controller or startTrialFlow
                    // returns false. When the flow starts, the activity stays open.
                    if (tipController == null || !tipController.startTrialFlow(activity, null, "fromFirstTimeTip")) {
                        PrefsHolder.markFeaturesGuideShown();
                        activity.finish();
                    }
                }
                // Tracked even when the callback is null.
                FireBaseTracker.getInstance(AppGlobals.appContext).trackClick("feeling_curious_sign_in");
            }
        }
    }
}
