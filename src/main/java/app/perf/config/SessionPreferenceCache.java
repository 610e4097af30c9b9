/*
 * Writes session settings to SharedPreferences that are loaded lazily on a single-thread executor.
 * initPreferences queues a TaskRunnable built from this cache, a context and 8. While preferences
 * is null, each put method requests that load using the Firebase application context. If
 * preferences is still null right afterwards, the put returns without writing, so a value set
 * before loading completes is dropped.
 */
package app.perf.config;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.alert.handler.PerfLogger;
import app.dispatch3.TaskRunnable;
import com.google.firebase.FirebaseApp;

public final class SessionPreferenceCache {
  public static final PerfLogger logger = PerfLogger.getInstance();
  /**
   * volatile, so a value assigned on any thread, including the executor's, is visible to every
   * reader.
   */
  public volatile SharedPreferences preferences;
  public static SessionPreferenceCache instance = null;
  public final ExecutorService executor;

  public SessionPreferenceCache(ExecutorService executorService) {
    this.executor = executorService;
  }

  /**
   * Returns null when FirebaseApp.getInstance throws IllegalStateException, so callers must
   * cope with a null context.
   */
  public static Context getAppContext() {
    try {
      FirebaseApp.getInstance();
    } catch (IllegalStateException unused) {
      return null;
    }
    FirebaseApp firebaseHolder = FirebaseApp.getInstance();
    return firebaseHolder.getApplicationContext();
  }

  /**
   * synchronized, so concurrent first calls create only one cache and one executor.
   */
  public static synchronized SessionPreferenceCache getInstance() {
    if (instance == null) {
      instance = new SessionPreferenceCache(Executors.newSingleThreadExecutor());
    }
    return instance;
  }

  public final synchronized void initPreferences(Context context) {
    // Skips when preferences already exist or no context is available. Repeated calls made before
    // loading finishes each queue another task.
    if (this.preferences == null && context != null) {
      this.executor.execute(new TaskRunnable(this, context, 8));
    }
  }

  public final void putBoolean2(String str, boolean z) {
    if (this.preferences == null) {
      initPreferences(getAppContext());
      if (this.preferences == null) {
        return;
      }
    }
    this.preferences.edit().putBoolean(str, z).apply();
  }

  public final void putDouble(String str, double d) {
    if (this.preferences == null) {
      initPreferences(getAppContext());
      if (this.preferences == null) {
        return;
      }
    }
    // A double is stored as its raw 64-bit pattern in a long, so a reader must convert it back
    // with Double.longBitsToDouble.
    this.preferences.edit().putLong(str, Double.doubleToRawLongBits(d)).apply();
  }

  /**
   * Takes the value before the key, unlike the other put methods.
   */
  public final void putLong2(long j, String str) {
    if (this.preferences == null) {
      initPreferences(getAppContext());
      if (this.preferences == null) {
        return;
      }
    }
    this.preferences.edit().putLong(str, j).apply();
  }

  public final void putString2(String str, String str2) {
    if (this.preferences == null) {
      initPreferences(getAppContext());
      if (this.preferences == null) {
        return;
      }
    }
    // A null value removes the key instead of storing anything.
    if (str2 == null) {
      this.preferences.edit().remove(str).apply();
    } else {
      this.preferences.edit().putString(str, str2).apply();
    }
  }
}
