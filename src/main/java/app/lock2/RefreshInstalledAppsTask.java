/*
 * Coroutine body that queries the app list with AppUtils.queryApps(false) and replaces the
 * contents of the lock manager's shared listeners collection with the result.
 */
package app.lock2;

import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.coroutines.Continuation;
import kotlin.ResultKt;

import java.util.ArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

import app.lock3.AppLockManager;
import app.util.AppUtils;

public final class RefreshInstalledAppsTask extends SuspendLambda implements Function2<Object, Object, Object> {
    public RefreshInstalledAppsTask(int i, Continuation continuation) {
        super(i, continuation);
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new RefreshInstalledAppsTask(2, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((RefreshInstalledAppsTask) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        ResultKt.throwOnFailure(obj);
        // The query runs before the clear, so the old contents stay in place while it runs.
        ArrayList apps = AppUtils.queryApps(false);
        // Between clear and addAll, other threads can see an empty collection.
        AppLockManager.listeners.clear();
        AppLockManager.listeners.addAll(apps);
        return Unit.INSTANCE;
    }
}
