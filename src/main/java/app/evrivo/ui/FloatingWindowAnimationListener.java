/*
 * Reacts to the end of animations on the floating window; only onAnimationEnd does anything.
 * Action 0 swaps the second button for the close view and starts a follow-up animation on the
 * first button, whose end goes to an AnimationEndListener with code 7. Any other action ends a
 * running billing check and removes the window from the window manager.
 */
package app.evrivo.ui;

import android.os.Handler;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import app.debug.AnimationEndListener;
import app.log.Logger2;
import app.monitor.BillingCheckManager;

import com.pelsavio.billingsecurity.ui.FloatingWindow;

public final class FloatingWindowAnimationListener implements Animation.AnimationListener {
    public final int action;
    public final FloatingWindow window;

    public FloatingWindowAnimationListener(FloatingWindow floatingWindow, int i) {
        this.action = i;
        this.window = floatingWindow;
    }

    private void onShowAnimationRepeat(Animation animation) {
    }

    private void onShowAnimationStart(Animation animation) {
    }

    private void onHideAnimationRepeat(Animation animation) {
    }

    private void onHideAnimationStart(Animation animation) {
    }

    @Override // android.view.animation.Animation.AnimationListener
    public final void onAnimationEnd(Animation animation) {
        switch (this.action) {
            case 0:
                FloatingWindow floatingWindow = this.window;
                floatingWindow.secondButton.setVisibility(8);
                floatingWindow.closeView.setVisibility(0);
                Animation loadAnimation = AnimationUtils.loadAnimation(floatingWindow.context, 2130772022);
                loadAnimation.setAnimationListener(new AnimationEndListener(this, 7));
                floatingWindow.firstButton.startAnimation(loadAnimation);
                return;
            default:
                FloatingWindow floatingWindow2 = this.window;
                // The checking flag is cleared before message 2 is sent, and only when a check was
                // running. The send is also skipped when the static handler is null.
                if (BillingCheckManager.checking) {
                    BillingCheckManager.checking = false;
                    Handler handler = FloatingWindow.handler;
                    if (handler != null) {
                        handler.sendEmptyMessage(2);
                    }
                }
                // removeView throws when the view is not attached, for example when it has already
                // been removed. The error is logged and swallowed so the animation callback does
                // not crash.
                try {
                    floatingWindow2.windowManager.removeView(floatingWindow2);
                    return;
                } catch (Exception e) {
                    Logger2.error("can not remove view");
                    return;
                }
        }
    }

    @Override // android.view.animation.Animation.AnimationListener
    public final void onAnimationRepeat(Animation animation) {
        switch (this.action) {
            default:
                return;
        }
    }

    @Override // android.view.animation.Animation.AnimationListener
    public final void onAnimationStart(Animation animation) {
        switch (this.action) {
            default:
                return;
        }
    }
}
