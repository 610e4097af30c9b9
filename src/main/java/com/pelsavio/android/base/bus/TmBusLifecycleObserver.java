/*
 * Lifecycle observer whose only handler is bound to the ON_DESTROY event of the lifecycle it is
 * registered with.
 */
package com.pelsavio.android.base.bus;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

public final class TmBusLifecycleObserver implements LifecycleObserver {
  @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
  public final void onDestroy() {
    throw null;
  }
}
