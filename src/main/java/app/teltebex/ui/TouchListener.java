/*
 * Intercepts touches with a behaviour chosen by mode. Mode 0 is the popup interceptor installed by
 * ShowPopupRunnable: any touch clicks the view and dismisses the fragment's popup, then returns
 * false so normal handling continues. Mode 1 consumes touches on the website filter screen unless
 * the user is logged in, the feature is on and the accessibility service is enabled. Any other
 * mode passes every touch through.
 */
package app.teltebex.ui;

import android.view.MotionEvent;
import android.view.View;

import app.lock.ui.WebsiteFilterFragment;
import category.CategorySelection;
import com.pelsavio.android.base.accessibility.TmA11yService;
import com.pelsavio.tmmssuite.consumer.TmmsBaseApplication;
import com.pelsavio.tmmssuite.service.NetworkJobManager;

public final class TouchListener implements View.OnTouchListener {
    public final int mode;
    public final Object target;

    public TouchListener(Object obj, int mode) {
        this.mode = mode;
        this.target = obj;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        switch (this.mode) {
            case 0:
                // This runs for each event of a gesture, not only for the first touch.
                view.performClick();
                ((AppListFragment) this.target).popupWindow.dismiss();
                return false;
            case 1:
                // consume the touch unless logged in with the feature and accessibility service on
                return !NetworkJobManager.getInstance(((WebsiteFilterFragment) this.target).getActivity()).isLogin()
                        || !CategorySelection.isFeatureOn()
                        || !TmA11yService.isAccessibilityServiceEnabled(TmmsBaseApplication.application);
            default:
                return false;
        }
    }
}
