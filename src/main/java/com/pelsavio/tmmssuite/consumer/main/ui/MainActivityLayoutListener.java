/*
 * Reacts to layout passes for two different screens, with kind deciding which activity the stored
 * reference is cast to. Kind 0 sets the main layout's height to the content frame height plus 270
 * dp and posts that height on the shared event bus in an IndexHolder. Any other kind works on the
 * premium purchase screen and shows the scroll arrow and fade mask only when the scroll view's
 * content overflows it. Passing the wrong activity for the kind throws ClassCastException.
 */
package com.pelsavio.tmmssuite.consumer.main.ui;

import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.pelsavio.tmmssuite.tracker.TrackedActivity;

import app.coroutine.EventBus;
import app.coroutine.EventBusHolder;
import app.guide.IndexHolder;
import kotlin.Lazy;
import app.log.AppGlobals;
import app.util.AppUtils;

public final class MainActivityLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final int kind;
    public final TrackedActivity activity;

    public MainActivityLayoutListener(TrackedActivity activity, int i) {
        this.kind = i;
        this.activity = activity;
    }

    @Override // android.view.ViewTreeObserver.OnGlobalLayoutListener
    public final void onGlobalLayout() {
        switch (this.kind) {
            case 0: {
                MainActivity mainActivity = (MainActivity) this.activity;
                int contentHeight = mainActivity.contentFrame.getHeight();
                int screenWidth = AppUtils.screenWidth;
                // Example: a content frame of 1000 px plus 270 dp at density 2 (540 px) gives 1540
                // px.
                int height = AppUtils.dpToPx(AppGlobals.appContext, 270.0f) + contentHeight;
                ViewGroup.LayoutParams layoutParams = mainActivity.mainLayout.getLayoutParams();
                layoutParams.height = height;
                Lazy instanceHolder = EventBus.instanceHolder;
                EventBus eventBus = EventBusHolder.get();
                IndexHolder indexHolder = new IndexHolder(height);
                // Subscribers on the shared bus receive the same height that is then set on
                // mainLayout.
                EventBus.post(eventBus, indexHolder);
                mainActivity.mainLayout.setLayoutParams(layoutParams);
                return;
            }
            default: {
                // The difference is negative only when the first child is taller than the scroll
                // view. For example, 800 measured minus a 1200 child gives -400 and shows both
                // hints, while equal heights hide them.
                PremiumFeaturesPurchaseActivity purchaseActivity = (PremiumFeaturesPurchaseActivity) this.activity;
                // show the scroll hints only when the content is taller than the scroll view
                if (((ScrollView) purchaseActivity.binding.scrollView).getMeasuredHeight()
                        - ((ScrollView) purchaseActivity.binding.scrollView).getChildAt(0).getHeight() < 0) {
                    ((ImageView) purchaseActivity.binding.arrowIndicator).setVisibility(0);
                    ((ImageView) purchaseActivity.binding.fadeMask).setVisibility(0);
                    return;
                }
                ((ImageView) purchaseActivity.binding.arrowIndicator).setVisibility(8);
                ((ImageView) purchaseActivity.binding.fadeMask).setVisibility(8);
                return;
            }
        }
    }
}
