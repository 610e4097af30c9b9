/*
 * Four untyped fields whose contents depend on how the registry was built; each method casts them
 * to what it needs, so calling a method on a registry filled for another role throws
 * ClassCastException. Mode 3 prepares reference tracking, other modes a locale-to-string map, and
 * the no-argument constructor leaves every field null for callers to fill. trackReference and
 * onReferenceCleared share the map in preferenceHolder under this object's lock.
 */
package app.melrebex;

import android.content.Context;
import android.os.PowerManager;
import android.text.TextUtils;

import com.tencent.mmkv.MMKV;

import java.lang.ref.ReferenceQueue;
import java.util.HashMap;
import java.util.Locale;
import java.util.TreeMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import app.background2.BackgroundTask;
import app.connectivity.ConnectivityUtils;
import app.dispatch.ComparatorFactory;
import app.lorvovia.LorvoViaSettings;
import app.status.AppStatus;
import app.status.Dispatcher;
import app.transport.WorkerThreadFactory;
import app.wifi.check.SmartWifiManager;
import state.WifiCheckState;

import l1.l_2;
import l1.p_2;
import l1.q_2;
import l1.v_2;

public final class ResourceRegistry {
    public Object context;
    public Object localeStrings;
    public Object preferenceHolder;
    public Object stateHolder;
    /**
     * An earlier entry for the same key gets c nulled before clear, so onReferenceCleared on it
     * sends no notification.
     */
    public synchronized void trackReference(p_2 key, q_2 value)
    {
        l1.a_2 weak = new l1.a_2(key, value, (ReferenceQueue) localeStrings);
        l1.a_2 previous=(l1.a_2) ((HashMap) preferenceHolder).put(key, weak);
        if(previous != null) {
            previous.c = null;
            previous.clear();
        }
    }
    public void putLocalizedString(String value, Locale locale) {
        // TextUtils.isEmpty is true for null and "", so such values are skipped; a repeated locale
        // replaces its previous string.
        if (!TextUtils.isEmpty(value)) {
            ((TreeMap) localeStrings).put(locale, value);
        }
    }

     public ResourceRegistry(int mode) {
        switch (mode) {
            case 3:
                ThreadFactory factory = new WorkerThreadFactory(1);
                Executor executor = Executors.newSingleThreadExecutor(factory);
                preferenceHolder = new HashMap<>();
                localeStrings = new ReferenceQueue<>();
                context = executor;
                // The fields are assigned before execute, and submitting to an executor makes
                // those writes visible to the task.
                executor.execute(new BackgroundTask(this, 2));
                return;
            default:
                // Locale order comes from ComparatorFactory(7) rather than natural ordering.
                localeStrings = new TreeMap<>(new ComparatorFactory(7));
                stateHolder = new HashMap<>();

        }
    }
    // Without the "orginal_wifi" flag, only acts while the check state is enabled and the screen is on.
    public void restoreWifiIfIdle() {
        if (ConnectivityUtils.isLegacyAndroid()) {
            MMKV settings = (MMKV) ((LorvoViaSettings) preferenceHolder).preferences;
            Context context = (Context) this.context;
            if (!settings.getBoolean("orginal_wifi", false)) {
                PowerManager powerManager = (PowerManager) context.getSystemService("power");
                WifiCheckState checkState = ((SmartWifiManager) this.stateHolder).checkState;
                if (checkState == null || !checkState.enabled || !powerManager.isScreenOn()) {
                    return;
                }
            }
            // Reached when the flag is set or the screen-on checks pass; the status is saved even
            // if Wi-Fi is already on.
            Dispatcher.getInstance().saveStatus("wifi", AppStatus.stopped);
            if (ConnectivityUtils.isWifiDisabled(context)) {
                ConnectivityUtils.enableWifi(context);
            }
        }
    }
    public void onReferenceCleared(l1.a_2 ref) {
        v_2 obj;
        synchronized(this) {
            ((HashMap) preferenceHolder).remove(ref.a);
            // Only entries with b set and a non-null c produce a notification; the map removal
            // happens either way.
            if (!ref.b || (obj = ref.c) == null) {
                return;
            }
        }
        // The listener is notified outside the lock.
        q_2 notification =new q_2(obj, true, false, ref.a, (l_2)stateHolder);
        ((l_2)stateHolder).f(ref.a, notification);
    }

    public ResourceRegistry() {}
}
