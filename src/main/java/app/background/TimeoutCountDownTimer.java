/*
 * One CountDownTimer class serves several screens: the constructor chosen sets the duration, the
 * tick interval, an integer type and a target object, and onFinish and onTick switch on that type
 * to cast the target and act on it. Type 0 finishes a web view activity when loading takes too
 * long, types 3 to 5 close a progress dialog and show an error, type 6 clears a pause flag, and
 * type 7 and any other value refresh a PIN lockdown view on each tick and at the end. Types 2 and
 * 1 form a chain for the integrity check: a 100 ms timer starts a 10 s timer whose expiry records
 * the check as timed out.
 */
package app.background;

import android.app.Activity;
import android.os.CountDownTimer;
import android.widget.FrameLayout;

import app.billing2.AppLoadedEvent;
import org.greenrobot.eventbus.EventBus;
import app.integrity.IntegrityCheckTimer;
import app.integrity.IntegrityHelper;
import app.lock.PatternUpdateManager;
import app.log.Logger2;
import app.prefs.PrefsHolder;

import com.pelsavio.tmmssuite.CommonWebView;
import com.pelsavio.tmmssuite.consumer.main.ui.AppStoreWebView;
import com.pelsavio.tmmssuite.consumer.main.ui.LicenseExtend;
import com.pelsavio.tmmssuite.consumer.main.ui.TransferLicense;
import com.pelsavio.tmmssuite.consumer.parentalControls.lockscreen.AppLockScreenView;
import com.pelsavio.tmmssuite.consumer.parentalControls.lockscreen.ApplockScreenViewOIDC;
import com.pelsavio.tmmssuite.tracker.FireBaseTracker;

public final class TimeoutCountDownTimer extends CountDownTimer {

    // --- 1. The Field Inventory ---
    public final int type;
    /**
     * Its class must match the type, or the cast in onFinish or onTick throws ClassCastException.
     */
    public final Object target;

    // --- Constructors ---

    // Type 0: WebLoadingHelper (timeout given by caller)
    public TimeoutCountDownTimer(WebLoadingHelper helper, long millisInFuture) {
        // Ticks every 500 ms, but onTick ignores type 0, so only the end matters.
        super(millisInFuture, 500);
        this.type = 0;
        this.target = helper;
    }

    // Type 1: IntegrityHelper (10s timeout)
    // Note: target is the type 2 TimeoutCountDownTimer that started this one
    public TimeoutCountDownTimer(TimeoutCountDownTimer outerTimer) {
        super(10000, 10000);
        this.type = 1;
        this.target = outerTimer;
    }

    // Type 2: IntegrityCheckTimer (100ms timeout)
    public TimeoutCountDownTimer(IntegrityCheckTimer checkTimer) {
        super(100, 100);
        this.type = 2;
        this.target = checkTimer;
    }

    // Activity target, type given by caller (60s timeout)
    public TimeoutCountDownTimer(Activity activity, int type) {
        // The type given must select the case whose cast fits this activity; the 60 s run ticks
        // each second, which types 3 to 5 ignore.
        super(60000, 1000);
        this.type = type;
        this.target = activity;
    }

    // FrameLayout target, type given by caller (300s timeout)
    public TimeoutCountDownTimer(FrameLayout layout, int type) {
        // 300 s with a tick every 3 s; with type 7 or a default type every tick calls
        // updatePinLockdown, so the lock view refreshes about every 3 s until the end.
        super(300000, 3000);
        this.type = type;
        this.target = layout;
    }

    // Type 6: PatternUpdateManager (30s timeout)
    public TimeoutCountDownTimer(PatternUpdateManager manager) {
        super(30000, 1000);
        this.type = 6;
        this.target = manager;
    }

    // --- Logic ---

    @Override
    public final void onFinish() {
        switch (this.type) {
            case 0:
                // WebLoadingHelper Timeout -> Finish Activity
                CommonWebView wv = ((WebLoadingHelper) this.target).webView;
                // Five minutes after startLoading, a load that was never dismissed finishes the
                // whole web view activity.
                wv.finish();
                break;
            case 1:
                // IntegrityHelper Timeout
                Logger2.info("IntegrityHelper", "Integrity check internal timer finished");
                // Timing out marks basic integrity as true and stores the time under
                // last_safetynet_time, so the check counts as done.
                IntegrityHelper.setBasicIntegrity(true);
                long now = System.currentTimeMillis();
                PrefsHolder.prefs.putLong("last_safetynet_time", now);
                Logger2.info("IntegrityHelper", "save lasted check time(timeout) : " + now);

                // target is the type 2 timer, whose own target is the IntegrityCheckTimer; its
                // context feeds the tracker.
                FireBaseTracker.getInstance(((IntegrityCheckTimer) ((TimeoutCountDownTimer) this.target).target).context).trackDeviceCheckResult(FireBaseTracker.SAFETYNET_TIMEOUT);
                EventBus.getDefault().post(new AppLoadedEvent("action_safetynet_finish"));
                // Cleared last, so a later type 2 expiry starts a fresh 10 s timer without
                // cancelling this finished one.
                IntegrityHelper.integrityTimer = null;
                break;
            case 2:
                // IntegrityCheckTimer Timeout -> (Re)start the 10s integrity timer
                TimeoutCountDownTimer current = IntegrityHelper.integrityTimer;
                // Any 10 s timer still running is cancelled first, so at most one counts through
                // IntegrityHelper.integrityTimer.
                if (current != null) {
                    current.cancel();
                    IntegrityHelper.integrityTimer = null;
                }
                // Passing this timer as the target lets the 10 s timer reach the
                // IntegrityCheckTimer when it ends.
                current = new TimeoutCountDownTimer((TimeoutCountDownTimer) this);
                IntegrityHelper.integrityTimer = current;
                current.start();
                Logger2.info("IntegrityHelper", "Integrity check internal timer started.");
                break;
            case 3:
                // AppStoreWebView Timeout
                AppStoreWebView awv = (AppStoreWebView) this.target;
                String tag3 = AppStoreWebView.TAG;
                awv.dismissProgressDialog();
                try {
                    // Failures of showDialog are swallowed, so the timer callback cannot crash the
                    // app.
                    awv.showDialog(1000);
                } catch (Exception ex3) {
                }
                break;
            case 4:
                // LicenseExtend Timeout
                LicenseExtend le = (LicenseExtend) this.target;
                String tag4 = LicenseExtend.TAG;
                le.dismissProgress();
                try {
                    le.showDialog(1000);
                } catch (Exception ex4) {
                }
                break;
            case 5:
                // TransferLicense Timeout
                Logger2.debug("TransferLicense", "timeout when load transfer license page");
                TransferLicense tl = (TransferLicense) this.target;
                TransferLicense.dismissProgressDialog(tl);
                tl.showErrorDialog(tl.getString(2131888622), tl.getString(2131888621), true);
                break;
            case 6:
                // PatternUpdateManager Timeout
                PatternUpdateManager pum = (PatternUpdateManager) this.target;
                // Clearing paused is the only effect of this timer; its ticks change nothing.
                pum.paused = false;
                break;
            case 7: {
                // AppLockScreenView Timeout
                ((AppLockScreenView) this.target).updatePinLockdown(false, false);
            }
            break;
            default: {
                // ApplockScreenViewOIDC Timeout (Default)
                ((ApplockScreenViewOIDC) this.target).updatePinLockdown(false, false);
            }
            break;
        }
    }

    @Override
    public final void onTick(long millisUntilFinished) {
        switch (this.type) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
                // Do nothing for these cases
                break;
            case 6:
                // PatternUpdateManager Tick
                PatternUpdateManager pum = (PatternUpdateManager) this.target;
                pum.getClass();
                break;
            case 7: {
                // AppLockScreenView Tick
                ((AppLockScreenView) this.target).updatePinLockdown(false, false);
            }
            break;
            default: {
                // ApplockScreenViewOIDC Tick (Default)
                ((ApplockScreenViewOIDC) this.target).updatePinLockdown(false, false);
            }
        }
    }
}
