/*
 * Coroutine body that calls show on the fingerprint view with the enabled flag captured at
 * construction. invoke creates a copy bound to the given continuation through create, then runs
 * invokeSuspend with Unit.
 */
package app.lockscreen.listeners;

import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.coroutines.Continuation;
import kotlin.ResultKt;


import com.pelsavio.tmmssuite.consumer.parentalControls.lockscreen.AppLockScreenFingerprintView;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Suspended dispatcher call: updates the fingerprint hint view visibility.
 */
public final class FingerprintViewUpdater extends SuspendLambda implements Function2<Object, Object, Object> {

    public final AppLockScreenFingerprintView view;
    public final boolean enabled;

    public FingerprintViewUpdater(AppLockScreenFingerprintView view, boolean enabled, Continuation continuation) {
        super(2, continuation);
        this.view = view;
        this.enabled = enabled;
    }

    @NotNull
    @Override
    public final Continuation create(@Nullable Object value, @NotNull Continuation completion) {
        return new FingerprintViewUpdater(view, enabled, completion);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((FingerprintViewUpdater) create((CoroutineScope) scope, (Continuation) completion))
                .invokeSuspend(Unit.INSTANCE);
    }

    @Nullable
    @Override
    public final Object invokeSuspend(@NotNull Object result) {
        // throwOnFailure rethrows the exception held by a failed Result. invoke always passes
        // Unit, so that path goes straight on to the view.
        ResultKt.throwOnFailure(result);
        view.show(enabled);
        return Unit.INSTANCE;
    }
}
