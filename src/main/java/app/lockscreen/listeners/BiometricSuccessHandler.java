/*
 * Coroutine body run after biometric authentication succeeds. It logs, launches the lock for the
 * stored package and class with the "finger_p" tag, clears the static failure count and time on
 * AppLockBase, and finishes the holding activity. invoke creates a copy bound to the supplied
 * continuation through create and runs it with Unit, in the same way as BiometricFailureHandler.
 */
package app.lockscreen.listeners;

import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.coroutines.Continuation;
import kotlin.ResultKt;

import app.lock2.AppLockManager;
import app.lock4.AppLockBase;
import app.log.Logger2;

import com.pelsavio.tmmssuite.consumer.parentalControls.lockscreen.BiometricHoldingActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Coroutine routine that runs after successful biometric authentication.
 */
public final class BiometricSuccessHandler extends SuspendLambda implements Function2<Object, Object, Object> {

    public final String packageName;
    public final String className;
    public final BiometricHoldingActivity activity;

    public BiometricSuccessHandler(String packageName, String className, BiometricHoldingActivity activity, Continuation continuation) {
        super(2, continuation);
        this.packageName = packageName;
        this.className = className;
        this.activity = activity;
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((BiometricSuccessHandler) create((CoroutineScope) scope, (Continuation) continuation))
                .invokeSuspend(Unit.INSTANCE);
    }

    @NotNull
    @Override
    public final Continuation create(@Nullable Object value, @NotNull Continuation completion) {
        return new BiometricSuccessHandler(packageName, className, activity, completion);
    }

    @Nullable
    @Override
    public final Object invokeSuspend(@NotNull Object result) {
        ResultKt.throwOnFailure(result);

        // Log success and launch the lock
        Logger2.log("Biometric", "Authentication Succeeded");

        // The launch needs both names. If either is null, it is skipped, but the counters are
        // still reset and the activity is still finished.
        if (packageName != null && className != null) {
            AppLockManager.launchLock(true, false, packageName, className, "finger_p");
        }

        // Zeroing the shared count and time means earlier failures no longer carry over after a
        // success.
        AppLockBase.failedAttempts = 0;
        AppLockBase.lastFailureTime = 0;

        activity.finish();

        return Unit.INSTANCE;
    }
}
