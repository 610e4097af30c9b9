/*
 * Touch listener with no target that forwards each event to a static handler:
 * FacebookWebViewFragment's for mode 0 and TwitterWebViewFragment's otherwise. It returns that
 * handler's result, where true tells the view the event was consumed.
 */
package com.pelsavio.socialprivacyscanner.view;

import android.view.MotionEvent;
import android.view.View;

public final class WebViewTouchListener implements View.OnTouchListener {
    public final int mode;

    public WebViewTouchListener(int mode) {
        this.mode = mode;
    }

    @Override // android.view.View.OnTouchListener
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        switch (this.mode) {
            case 0:
                return FacebookWebViewFragment.onLoginWebViewTouch(view, motionEvent);
            default:
                return TwitterWebViewFragment.onWebViewTouch(view, motionEvent);
        }
    }
}
