/*
 * Coroutine body run after biometric authentication fails. It logs the failure and, if a reason
 * was given, reports it to AppLockBase along with the holding activity. invoke builds a fresh copy
 * through create, bound to the given continuation, and runs invokeSuspend with Unit. The reason
 * and activity are captured at construction and copied into each new instance.
 */
package app.lockscreen.listeners;

import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.coroutines.Continuation;
import kotlin.ResultKt;

import app.lock4.AppLockBase;
import app.log.Logger2;

import com.pelsavio.tmmssuite.consumer.parentalControls.lockscreen.BiometricHoldingActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Coroutine routine that runs on failed biometric authentication.
 */
public final class BiometricFailureHandler extends SuspendLambda implements Function2<Object, Object, Object> {

    public final String failureReason;
    public final BiometricHoldingActivity activity;

    public BiometricFailureHandler(String reason, BiometricHoldingActivity activity, Continuation continuation) {
        super(2, continuation);
        this.failureReason = reason;
        this.activity = activity;
    }

    /**
     * The scope is cast, but create ignores it; only the continuation reaches the new copy.
     */
    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((BiometricFailureHandler) create((CoroutineScope) scope, (Continuation) continuation))
                .invokeSuspend(Unit.INSTANCE);
    }

    @NotNull
    @Override
    public final Continuation create(@Nullable Object value, @NotNull Continuation completion) {
        return new BiometricFailureHandler(failureReason, activity, completion);
    }

    @Nullable
    @Override
    public final Object invokeSuspend(@NotNull Object result) {
        // Unwrap coroutine failure if present
        ResultKt.throwOnFailure(result);

        // Log failure and report it
        Logger2.log("Biometric", "Authentication Failed");

        // A null reason skips the report, but the log line above is still written.
        if (failureReason != null) {
            AppLockBase.reportUnlockFailure(activity, failureReason);
        }

        return Unit.INSTANCE;
    }
}
