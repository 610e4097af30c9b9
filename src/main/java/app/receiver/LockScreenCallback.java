/*
 * Kotlin one-argument callback bound to a LockScreenActivity, with two behaviours chosen by kind.
 * Kind 0 treats the argument as a LockScreenEvent and finishes the activity. Any other kind treats
 * it as a ProgressEvent and increments the activity's pendingMode counter. Both branches return
 * Unit, as Kotlin callers of Function1 expect.
 */
package app.receiver;

import app.appauth.webview.ProgressEvent;
import app.callblock3.LockScreenEvent;

import com.pelsavio.tmmssuite.consumer.antitheft.ui.LockScreenActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class LockScreenCallback implements Function1 {
    /**
     * Only 0 is special here; every other value takes the progress branch in invoke.
     */
    public final int kind;
    public final LockScreenActivity activity;

    public LockScreenCallback(LockScreenActivity lockScreenActivity, int n) {
        this.kind = n;
        this.activity = lockScreenActivity;
    }

    @Override
    public Object invoke(Object object) {
        LockScreenActivity activity = this.activity;
        switch (this.kind) {
            case 0: {
                // The cast throws ClassCastException if this branch receives anything other than a
                // LockScreenEvent, and the ProgressEvent cast below behaves the same way.
                LockScreenEvent event = (LockScreenEvent) object;
                String tag = LockScreenActivity.TAG;
                activity.finish();
                return Unit.INSTANCE;
            }
            default: {
                ProgressEvent event = (ProgressEvent) object;
                activity.pendingMode++;
                return Unit.INSTANCE;
            }
        }
    }
}
