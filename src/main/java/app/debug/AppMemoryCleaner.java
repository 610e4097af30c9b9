/*
 * Runs on its own thread to stop the background processes of the apps in a list, building that
 * list from the running processes when none is passed in. listRunningApps turns launcher-visible,
 * non-excluded packages into AppEntry objects, with lastUsed holding measured PSS in bytes, and
 * reports progress through the handler with codes 100, 200 and 300. killBackgroundApps walks the
 * selected entries and calls killBackgroundProcesses on each. In accessibility mode it also opens
 * each app's settings page and polls SettingsAccessibility while the force stop runs. Freed bytes
 * are summed, stored in a preference and reported with codes 401, 402, 500 and 600.
 */
package app.debug;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Debug;
import android.os.Handler;
import android.text.TextUtils;

import com.pelsavio.android.base.accessibility.TmA11yService;
import com.pelsavio.optimizer.ui.OptimizerMainEntry;
import com.pelsavio.tmmssuite.tracker.TrackedMenuActivity;
import com.pelsavio.tmmssuite.wtp.accessibility.SettingsAccessibility;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Random;

import app.callbacks.MaintenanceTask;
import app.connectivity.ConnectivityUtils;
import app.hub2.DeviceUtils;
import app.lock3.AppLockManager;
import app.log.Logger2;
import app.prefs.PrefsHolder;
import app.task4.ForegroundMonitor;
import app.util.AppUtils;
import app.util.SpanHolder;
import app.util.UsageStatsHelper;

public final class AppMemoryCleaner extends Thread {
	/**
	 * Packages whose settings page is never opened for an accessibility force stop, even when
	 * every other check passes.
	 */
	public static final List protectedPackages = Arrays.asList("com.sec.android.app.controlpanel", "com.sec.android.app.GlanceView", "com.sec.android.widgetapp.activeapplicationwidget", "com.google.android.gsf");
	/**
	 * Entries to stop; when this is null at kill time it is filled by listRunningApps(false).
	 */
	public ArrayList appList;
	public final ActivityManager activityManager;
	public Context context;
	public final TrackedMenuActivity activity;
	public final Handler handler;
	public boolean useAccessibility;
	public final PackageManager packageManager;
	public boolean returnToOptimizer;
	/**
	 * Total pause for one pass in non-accessibility mode, split evenly across the list: with 4
	 * entries each selected entry waits 2000 / 4 = 500 ms.
	 */
	public final int killDelayMs;
	/**
	 * Number of passes over the list when accessibility is used; otherwise only one pass is made.
	 */
	public final int killRounds;
	/**
	 * Checked before the setup sleep and at every step of the inner loop; setting it empties the
	 * remaining passes, but the totals and the teardown still run.
	 */
	public boolean cancelled;
	/**
	 * When true, entries without a positive PSS are left out of the running-apps list, and freed
	 * memory is summed and reported.
	 */
	public boolean measureMemory;
	
	public AppMemoryCleaner(final Context context, TrackedMenuActivity activity, boolean useAccessibility, ArrayList list, Handler handler) {
		super();
		this.useAccessibility = false;
		this.returnToOptimizer = true;
		this.killDelayMs = 2000;
		this.killRounds = 3;
		this.cancelled = false;
		this.measureMemory = true;
		this.context = context;
		this.activity = activity;
		// Falls back to the activity, so context and activity cannot both be null, or the service
		// lookup below throws.
		if (this.context == null) {
			this.context = activity;
		}
		this.handler = handler;
		this.activityManager = (ActivityManager) this.context.getSystemService("activity");
		this.packageManager = this.context.getPackageManager();
		this.appList = list;
		this.useAccessibility = useAccessibility;
	}
	
	/**
	 * Title holds the package name and summary holds the label, or the package name when the label
	 * is empty; the icon is loaded only when b is true. Returns null when getApplicationInfo
	 * throws; a later failure returns the entry partly filled.
	 */
	public final AppEntry loadAppInfo(final String s, final boolean b) {
		final PackageManager packageManager = this.packageManager;
		AppEntry appEntry = null;
		try {
			final ApplicationInfo applicationInfo = packageManager.getApplicationInfo(s, 0);
			appEntry = new AppEntry();
			appEntry.icon = null;
			appEntry.summary = "";
			appEntry.lastUsed = 0L;
			appEntry.selected = true;
			appEntry.title = s;
			final String summary = (String) applicationInfo.loadLabel(packageManager);
			if (!TextUtils.isEmpty(summary)) {
				appEntry.summary = summary;
			}
			else {
				appEntry.summary = s;
			}
			if (b) {
				appEntry.icon = applicationInfo.loadIcon(packageManager);
			}
			return appEntry;
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		return appEntry;
	}
	
	/**
	 * Sends 100 before scanning, 200 with each accepted entry and 300 at the end. Processes come
	 * either from getRunningAppProcesses or from usage stats or ps output, depending on
	 * AppUtils.useRunningAppProcesses.
	 */
	public final ArrayList listRunningApps(final boolean b) {
		ArrayList list = new ArrayList();
		this.sendMessage(100, null);
		final Context context = this.context;
		ConnectivityUtils.refreshSystemPackages(context);
		// packages that have a launcher entry; null when they cannot be read
		HashSet<String> launcherPackages;
		// A null or empty launcher set turns the launcher filter off in both branches.
		if (context != null) {
			try {
				final Intent intent = new Intent("android.intent.action.MAIN", null);
				intent.addCategory("android.intent.category.LAUNCHER");
				final List<ResolveInfo> activities = context.getPackageManager().queryIntentActivities(intent, 0);
				launcherPackages = new HashSet<>();
				for (final ResolveInfo info : activities) {
					launcherPackages.add(info.activityInfo.packageName);
				}
			}
			catch (Exception ex) {
				ex.printStackTrace();
				launcherPackages = null;
			}
		}
		else {
			launcherPackages = null;
		}
		if (AppUtils.useRunningAppProcesses(context)) {
			final List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = ((ActivityManager) context.getSystemService("activity")).getRunningAppProcesses();
			final HashSet<String> set = new HashSet<>();
			if (runningAppProcesses != null && runningAppProcesses.size() > 0) {
				for (final ActivityManager.RunningAppProcessInfo runningAppProcessInfo : runningAppProcesses) {
					// Only the first package of each process is checked.
					final String s = runningAppProcessInfo.pkgList[0];
					if (TextUtils.isEmpty(s) || context.getPackageName().equals(s) || ConnectivityUtils.isKillable(context, s) || app.log.AppUtils.isExcludedApp(context, s)
							|| (launcherPackages != null && !launcherPackages.isEmpty() && !launcherPackages.contains(s))) {
						continue;
					}
					// A package is added to the set only once an entry is accepted, so another
					// process of the same package is still tried if the first one had zero PSS.
					if (!set.contains(s)) {
						AppEntry appEntry;
						try {
							appEntry = this.loadAppInfo(s, b);
							if (this.measureMemory) {
								final Debug.MemoryInfo[] processMemoryInfo = this.activityManager.getProcessMemoryInfo(new int[] { runningAppProcessInfo.pid });
								for (final Debug.MemoryInfo memoryInfo : processMemoryInfo) {
									// getTotalPss is in kilobytes; 51200 KB becomes 52,428,800
									// bytes. With one pid there is one result, so this is a plain
									// assignment.
									appEntry.lastUsed = memoryInfo.getTotalPss() * 1024;
								}
							}
						}
						catch (Exception ex) {
							ex.printStackTrace();
							appEntry = null;
						}
						if (appEntry != null && (!this.measureMemory || appEntry.lastUsed > 0L)) {
							set.add(s);
							list.add(appEntry);
							this.sendMessage(200, appEntry);
						}
					}
				}
			}
		}
		else {
			list = new ArrayList();
			final ArrayList processes = new ArrayList();
			BufferedReader bufferedReader = null;
			List found;
			try {
				AppUtils.prepareProcessLists(context, processes, processes);
				// API 24 and later use recent usage stats; older systems parse the output of the
				// ps command.
				if (Build.VERSION.SDK_INT > 23) {
					found = AppUtils.filterByUsageStats(processes, UsageStatsHelper.queryRecentUsageStats(context));
				}
				else {
					final Process process = Runtime.getRuntime().exec("ps");
					bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
					found = AppUtils.parsePsOutput(processes, bufferedReader);
				}
			}
			catch (IOException ex) {
				ex.printStackTrace();
				found = null;
			}
			finally {
				// The reader is closed even when parsing fails, and errors on close are ignored.
				if (bufferedReader != null) {
					try {
						bufferedReader.close();
					}
					catch (Exception ex) {}
				}
			}
			if (found != null && found.size() > 0) {
				// Each holder pairs a package name (text) with process ids (values). PSS is summed
				// over all of them, and packages are not de-duplicated in this branch.
				for (final SpanHolder holder : (List<SpanHolder>) found) {
					if (holder != null && !context.getPackageName().equals(holder.text) && !ConnectivityUtils.isKillable(context, holder.text) && !app.log.AppUtils.isExcludedApp(context, holder.text)) {
						final String s = holder.text;
						if (launcherPackages != null && !launcherPackages.isEmpty() && !launcherPackages.contains(s)) {
							continue;
						}
						try {
							final AppEntry appEntry = this.loadAppInfo(holder.text, b);
							if (appEntry != null) {
								if (this.measureMemory) {
									for (final Debug.MemoryInfo memoryInfo : this.activityManager.getProcessMemoryInfo(holder.values)) {
										appEntry.lastUsed += (long) (memoryInfo.getTotalPss() * 1024);
									}
								}
								list.add(appEntry);
								this.sendMessage(200, appEntry);
							}
						}
						catch (Exception ex) {
							// apps whose details cannot be read are skipped
						}
					}
				}
			}
		}
		this.sendMessage(300, null);
		return list;
	}
	
	/**
	 * Does nothing when there is no handler; send errors are only logged.
	 */
	public final void sendMessage(final int n, final Object o) {
		try {
			if (this.handler != null) {
				this.handler.obtainMessage(n, o).sendToTarget();
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	public final void openAppSettings(final String s) {
		final Activity activity = this.activity;
		// Opens the system details page for the package without a transition animation; the
		// button-bar extra is set true only up to Android 10.
		final Uri parse = Uri.parse("package:" + s);
		final Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", parse);
		intent.setFlags(12615680);
		intent.putExtra(":settings:show_fragment_as_subsetting", true);
		intent.putExtra("extra_prefs_show_button_bar", (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q));
		intent.putExtra("extra_prefs_set_back_text", "BACK");
		try {
			activity.startActivity(intent);
			activity.overridePendingTransition(0, 0);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Returns the number of entries processed in the first pass. The stored total is zeroed first,
	 * so the sum written at the end starts from zero within this call.
	 */
	public final int killBackgroundApps() {
		PrefsHolder.prefs.putLong("system_tuner_memory_regained", 0L);
		// In accessibility mode the force-stop task starts, killing is marked in progress and the
		// app-lock listener is unregistered before any entry is handled.
		if (this.useAccessibility && TmA11yService.isAccessibilityServiceEnabled(this.context)) {
			SettingsAccessibility.startForceStopTask();
			PrefsHolder.setKillingInProgress(true);
			if (AppLockManager.isReady) {
				ForegroundMonitor.unregisterListener("AppLockMonitorListener");
				AppLockManager.isReady = false;
			}
			if (!this.cancelled) {
				AppUtils.sleep(500);
			}
		}
		if (this.appList == null) {
			this.appList = this.listRunningApps(false);
		}
		else {
			ConnectivityUtils.refreshSystemPackages(this.context);
		}
		Logger2.debug("m_AppList.size: " + this.appList.size());
		int n = 0;
		int n4 = 0;
		int n2;
		if (this.useAccessibility) {
			n2 = this.killRounds;
		}
		else {
			n2 = 1;
		}
		final int n3 = 0;
		long n5 = 0L;
		while (n < n2) {
			++n;
			Logger2.debug("KillProcessThread Loop: " + n);
			for (int i = n3; !this.cancelled && this.appList.size() > 0 && i < this.appList.size(); ++i) {
				final AppEntry appEntry = (AppEntry) this.appList.get(i);
				if (appEntry.selected) {
					if (!this.useAccessibility) {
						AppUtils.sleep(this.killDelayMs / this.appList.size());
					}
					// Skips packages flagged by isKillable or isExcludedApp; the whitelist is only
					// checked outside accessibility mode.
					if (!ConnectivityUtils.isKillable(this.context, appEntry.title)) {
						if (!app.log.AppUtils.isExcludedApp(this.context, appEntry.title)) {
							if (this.useAccessibility || !ConnectivityUtils.isWhiteListed(appEntry.title)) {
								this.sendMessage(401, appEntry);
								// Free memory before the kill, used below to estimate the gain
								// when no PSS is known.
								final long availableMemory = DeviceUtils.getAvailableMemory(this.context);
								final String title = appEntry.title;
								try {
									this.activityManager.killBackgroundProcesses(title);
								}
								catch (Exception ex) {
									ex.printStackTrace();
								}
								// Only the first pass is counted, so extra accessibility rounds do
								// not inflate the return value.
								if (n == 1) {
									++n4;
								}
								if (this.useAccessibility && !app.log.AppUtils.isExcludedApp(this.context, appEntry.title)) {
									final String s = appEntry.title;
									synchronized (this) {
										if (this.activity != null) {
											if (SettingsAccessibility.isKilling()) {
												if (!SettingsAccessibility.checkHealth()) {
													Logger2.warn("Accessibility is abnormal, reopen the setting or reboot the device");
													SettingsAccessibility.stopForceStopTask();
													this.sendMessage(600, null);
												}
												else if (!app.log.AppUtils.canForceStop(this.activity, s)) {
													Logger2.warn("Ignore app: " + s);
												}
												else if (!AppMemoryCleaner.protectedPackages.contains(s)) {
													Logger2.info("Kill: " + s);
													this.openAppSettings(s);
													SettingsAccessibility.initForceStopApp(s);
													int j = 0;
													// Waits at most 20 × 500 ms = 10 s, and stops early
													// when the service is no longer killing, the step is
													// zero or less, or the step has ended.
													while (j < 20) {
														if (!SettingsAccessibility.isKilling()) {
															break;
														}
														if (SettingsAccessibility.getForceStopStep() <= 0) {
															break;
														}
														if (SettingsAccessibility.isStepEnd()) {
															break;
														}
														Logger2.info("Kill: " + s + ", Step: " + SettingsAccessibility.getForceStopStep());
														AppUtils.sleep(500);
														++j;
													}
													AppUtils.sleep(500);
													// The last result is read only when the wait ended
													// before the limit.
													if (j < 20) {
														SettingsAccessibility.getLastResult();
													}
												}
											}
										}
									}
								}
								if (this.measureMemory && (!this.useAccessibility || app.log.AppUtils.isExcludedApp(this.context, appEntry.title))) {
									long n6;
									// Uses the PSS from listing, or the rise in free memory. A
									// zero rise adds 0, and a negative rise uses 20 to 29 MiB:
									// nextInt gives 3, and 23 × 1024 × 1024 = 24,117,248 bytes.
									if ((n6 = appEntry.lastUsed) <= 0L) {
										final long n7 = n6 = DeviceUtils.getAvailableMemory(this.context) - availableMemory;
										if (n7 < 0L) {
											n6 = (20 + new Random().nextInt(10)) * 1024L * 1024L;
										}
									}
									n5 += n6;
									this.sendMessage(402, n6);
								}
							}
						}
					}
				}
			}
		}
		// Adds a one-second pause when nothing was processed outside accessibility mode.
		if (n4 <= 0 && !this.useAccessibility) {
			AppUtils.sleep(1000);
		}
		long n8 = n5;
		// A total of zero or less is replaced by the same 20 to 29 MiB range.
		if (n5 <= 0L) {
			n8 = (20 + new Random().nextInt(10)) * 1024L * 1024L;
		}
		long n9 = n8;
		if (n8 != 0L) {
			n9 = n8 + PrefsHolder.prefs.getLong("system_tuner_memory_regained", 0L);
			PrefsHolder.prefs.putLong("system_tuner_memory_regained", n9);
		}
		// Completion is sent before the accessibility teardown, which runs only if the service is
		// still enabled.
		this.sendMessage(500, null);
		if (this.useAccessibility) {
			if (TmA11yService.isAccessibilityServiceEnabled(this.context)) {
				AppUtils.sleep(500);
				SettingsAccessibility.stopForceStopTask();
				PrefsHolder.setKillingInProgress(false);
				if (this.returnToOptimizer) {
					// Brings the optimizer screen forward with KEY_RESUME, then posts
					// MaintenanceTask(1) to the UI thread, which needs a non-null activity.
					final Intent intent = new Intent(this.context, OptimizerMainEntry.class);
					intent.setFlags(536870912);
					intent.putExtra("KEY_RESUME", true);
					this.context.startActivity(intent);
				}
				this.activity.runOnUiThread(new MaintenanceTask(1));
			}
		}
		return n4;
	}
	
	@Override
	public final void run() {
		// The count returned by killBackgroundApps is discarded here.
		this.killBackgroundApps();
	}
}
