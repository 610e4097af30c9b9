package com.pelsavio.tmmssuite.applock;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import app.lock2.AppLockCallbacks;
import app.lock2.SelfLockListener;

/**
 * Lifecycle observer that AppLockCallbacks.registerSelfLockCallback adds for a callback: when the activity that
 * registered it is destroyed, the callback leaves AppLockCallbacks.selfLockCallbacks.
 */
public final class AppLockCallbacks$registerSelfLockCallback$1 implements DefaultLifecycleObserver {
    public final SelfLockListener callback;

    public AppLockCallbacks$registerSelfLockCallback$1(SelfLockListener callback) {
        this.callback = callback;
    }

    @Override
    public void onDestroy(@NonNull LifecycleOwner owner) {
        AppLockCallbacks.selfLockCallbacks.remove(this.callback);
        owner.getLifecycle().removeObserver(this);
    }
}
