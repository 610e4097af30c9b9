/*
 * Tracks the last time each foreground package was seen and periodically hands the map to a
 * background task together with AppFreqDatabase. The static initializer creates an instance and
 * registers it with ForegroundMonitor's listener map when the class loads, so deliver is called
 * with each TopPackageData. Null, empty and this app's own package names are ignored.
 */
package app.usage2;

import com.pelsavio.tmmssuite.consumer.summary.AppConfig;

import app.dispatch3.TaskRunnable;

import app.log.AppGlobals;
import app.util.AppUtils;

import app.task4.ForegroundMonitor;
import app.task4.TaskCallback;
import app.task4.TopPackageData;

import java.util.concurrent.ConcurrentHashMap;

public final class AppFreqMonitor implements TaskCallback {
    public static final String own_package_name;

    /**
     * Starts at 0, so the first delivery always triggers a save.
     */
    public static long lastSave;

    public static final ConcurrentHashMap<String, Long> usageMap = new ConcurrentHashMap<String, Long>();

    @Override
    public void deliver(TopPackageData data) {
        String pkg = data.getPackageName();
        if (pkg != null && pkg.length() != 0 && !pkg.equals(own_package_name)) {
            long time = System.currentTimeMillis();
            try {
                usageMap.put(pkg, time);
                // Persist the collected usage times at most every 30 seconds
                if (time - lastSave >= 30000l) {
                    // The live concurrent map itself is handed over, so deliver can keep writing
                    // to it while the task reads it.
                    new Thread(new TaskRunnable(AppFreqDatabase.getInstance(), usageMap, 4)).start();
                    lastSave = time;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    static {
        AppFreqMonitor listener = new AppFreqMonitor();
        ForegroundMonitor.listeners.put("AppFreqMonitor", listener);
        int configValue = AppConfig.value;
        own_package_name = AppUtils.getPackageName(AppGlobals.appContext);
    }
}
