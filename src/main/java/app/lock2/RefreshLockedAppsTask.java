package app.lock2;

import java.util.ArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

import app.lock3.AppLockManager;
import app.util.AppUtils;

/**
 * Rebuilds AppLockManager.listeners from a fresh app query.
 */
public final class RefreshLockedAppsTask extends B9.j_2 implements Function2 {
    public RefreshLockedAppsTask(int i, z9.f continuation) {
        super(i, continuation);
    }

    @Override
    public final z9.f create(Object obj, z9.f continuation) {
        return new RefreshLockedAppsTask(2, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((RefreshLockedAppsTask) create((CoroutineScope) obj, (z9.f) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        f5.j_2.i(obj);
        ArrayList apps = AppUtils.queryApps(false);
        // The list is empty between clear and addAll, so a reader in that gap sees no entries.
        AppLockManager.listeners.clear();
        AppLockManager.listeners.addAll(apps);
        return Unit.INSTANCE;
    }
}
