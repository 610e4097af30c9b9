package com.pelsavio.tmmssuite.applock;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import app.lock2.AppLockCallbacks;
import app.lock2.LockResultListener;

/**
 * Lifecycle observer that AppLockCallbacks.registerResultCallback adds for a callback: when the activity that
 * registered it is destroyed, the callback leaves AppLockCallbacks.resultCallbacks.
 */
public final class AppLockCallbacks$registerResultCallback$1 implements DefaultLifecycleObserver {
    public final LockResultListener callback;

    public AppLockCallbacks$registerResultCallback$1(LockResultListener callback) {
        this.callback = callback;
    }

    @Override
    public void onDestroy(@NonNull LifecycleOwner owner) {
        AppLockCallbacks.resultCallbacks.remove(this.callback);
        owner.getLifecycle().removeObserver(this);
    }
}
