/*
 * Runs one overlay step for RunningAppsActivity through its dialogState holder. With visible false
 * it calls k(). With visible true and a non-negative offset it calls p() with forceStop, the
 * offset, the message and whether checkingPackage is empty. With a negative offset it creates the
 * overlay view and attaches it to a WindowManager. The attach path runs under a lock on
 * dialogState and returns early when canDrawOverlays fails, when TmA11yService is needed but not
 * running, or when d is already true.
 */
package app.debug;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.appcompat.widget.B1_2;

import app.log.Logger2;
import app.manager.holder.RowAnimator;
import app.permission.util.SystemUtils;

import com.pelsavio.android.base.accessibility.TmA11yService;
import com.pelsavio.optimizer.ui.RunningAppsActivity;

public final class OverlayTask implements Runnable {
    public final RunningAppsActivity activity;
    public final boolean visible;
    public final float offset;
    public final String message;

    public OverlayTask(RunningAppsActivity activity, boolean visible, float offset, String text) {
        this.activity = activity;
        this.visible = visible;
        this.offset = offset;
        this.message = text;
    }

    @Override
    public final void run() {
        if (visible) {
            // A negative offset selects the attach path. For example, -1 attaches the view, while
            // 0 or 45.5 only go to p().
            if (offset < 0.0F) {
                RunningAppsActivity host = this.activity;
                // Locking on dialogState means two tasks cannot both read d before either sets it,
                // so the view is not added twice.
                synchronized (host.dialogState) {
                    int sdk = Build.VERSION.SDK_INT;
                    // Above API 23, canDrawOverlays must pass, and above API 28 TmA11yService must
                    // also be running. Either failure returns without logging.
                    if (sdk > 23 && !SystemUtils.canDrawOverlays(host)) {
                        return;
                    }
                    if (sdk > 28 && !com.pelsavio.android.base.accessibility.TmA11yService.isServiceRunning()) {
                        return;
                    }
                    // d is read as a Boolean and set true further down inside this same lock, so a
                    // repeated attach returns here and logs the reason.
                    if ((Boolean) host.dialogState.d) {
                        app.log.Logger2.logTagged("BoastUtils", "return cause already shown");
                        return;
                    }
                    // From API 22 on, the WindowManager comes from TmA11yService.instance. The
                    // service is checked again because the earlier check only covered API 29 and
                    // up, so versions 22 to 28 reach this point unchecked. Older versions use the
                    // application context's WindowManager.
                    if (sdk > 21) {
                        if (!com.pelsavio.android.base.accessibility.TmA11yService.isServiceRunning()) {
                            return;
                        }
                        B1_2.h = (WindowManager) com.pelsavio.android.base.accessibility.TmA11yService.instance.getSystemService(Context.WINDOW_SERVICE);
                    } else {
                        B1_2.h = (WindowManager) host.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
                    }
                    // d, c and a are set on the holder before o(host) and h() are called.
                    B1_2 holder = host.dialogState;
                    holder.d = true;
                    holder.c = host;
                    holder.a = host.getApplicationContext();
                    View container = host.dialogState.o(host);
                    android.view.WindowManager.LayoutParams params = host.dialogState.h();
                    // A new FrameLayout at full alpha is added to the window first, using the
                    // params from h(). The container goes inside it afterwards, and then
                    // animateIn(0) starts on f.
                    host.dialogState.b = new FrameLayout(host);
                    ((FrameLayout) host.dialogState.b).setAlpha(1f);
                    B1_2.h.addView((FrameLayout) host.dialogState.b, params);
                    ((FrameLayout) host.dialogState.b).addView(container);
                    ((RowAnimator) host.dialogState.f).animateIn(0);
                }
            } else {
                this.activity.dialogState.p(this.activity.forceStop, this.offset, this.message, TextUtils.isEmpty(this.activity.checkingPackage));
            }
        } else {
            this.activity.dialogState.k();
        }
    }
}
