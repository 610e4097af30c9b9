/*
 * Decides when a window drawn by another app over the foreground app should raise a warning, and
 * shows that warning as a system overlay window. Static sets of ignored, unsafe, unknown and
 * system packages are rebuilt from the billing helper and the package manager, and the unsafe and
 * unknown sets are pushed to the accessibility service. checkForOverlay compares the overlaying
 * package with the foreground process and posts a StatusHolder event: 1 for an unsafe package, 2
 * for an unknown or non-system one. onMessageEvent receives that event on the main thread through
 * EventBus, inflates the warning, wires its four click listeners and reports the result.
 */
package app.overlay;

import com.pelsavio.tmmspersonal.R;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.l1_2;

import app.billing2.AppUtils;
import app.billing2.BillingAppHelper;
import app.billing2.EvriVoDataLayer;
import app.billing2.StatusHolder;
import app.guide.listener.DebouncedClickListener;
import app.log.AppGlobals;
import app.log.Logger2;
import app.monitor.BillingCheckManager;
import scan.ScanTimeStore;
import app.runnable.DelayedOverlayCheck;
import app.scan5.ScanEvent;
import app.scan5.ScanResult2;

import com.tencent.mmkv.MMKV;
import com.pelsavio.android.base.accessibility.ChildAccessibilityBase;
import com.pelsavio.billingsecurity.overlaydetect.EvrivoAccessibility;
import com.pelsavio.tmmssuite.tracker.FireBaseTracker;

import security.scan.ScanItem2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public final class OverlayDetector {
  /**
   * Foreground processes during which a listed package counts as a threat in isOverlayThreat.
   * refreshTrustedList replaces this set wholesale.
   */
  public static Set ignoredProcesses = new HashSet();
  /**
   * The refresh methods swap these static sets by reference, so every detector shares them and a
   * reader sees either the whole old set or the whole new one.
   */
  public static HashSet unsafePackages = new HashSet();
  public static HashSet userUnsafePackages = new HashSet();
  public static HashSet unknownPackages = new HashSet();
  public static HashSet systemPackages = new HashSet();
  public static final MMKV storage;
  public static boolean trustChanged = false;
  public final ArrayList launcherPackages;
  public final Context context;
  /**
   * When one of these is in the foreground, an overlay may be a purchase sheet, so checkForOverlay
   * checks it again 500 ms later instead of warning at once.
   */
  public final ArrayList storePackages;
  public final l1_2 overlayState;
  public ExecutorService executor;
  /**
   * Packages in this per-instance set never count as threats in isOverlayThreat.
   * setTrustedPackages either clears it or replaces it.
   */
  public HashSet trustedPackages;
  /**
   * Written by isOverlayThreat and read by checkForOverlay. It is volatile so that a write on one
   * thread is visible to reads on another.
   */
  public volatile String currentProcess;

  public OverlayDetector(Context context) {
    this.launcherPackages = new ArrayList<>(Arrays.asList("com.google.android.googlequicksearchbox",
        "com.sec.android.app.launcher", "com.google.android.apps.nexuslauncher"));
    this.storePackages = new ArrayList<>(Arrays.asList("com.android.vending"));
    // Field c is later set to the overlaying package under this object's lock, and onMessageEvent
    // reads it back from there.
    l1_2 state = new l1_2(0);
    state.a = false;
    state.b = false;
    state.c = "";
    state.d = "";
    this.overlayState = state;
    this.executor = null;
    this.currentProcess = "";
    this.trustedPackages = new HashSet<>();
    this.context = context;
    // Registering makes this instance receive StatusHolder events in onMessageEvent, and every
    // registered detector shows its own warning.
    EventBus.getDefault().register(this);
    refreshTrustedList();
    refreshUnsafeList();
    refreshUnknownList();
    // Collect this app and all system apps installed on the device
    HashSet packages = new HashSet<>();
    PackageManager packageManager = AppGlobals.appContext.getPackageManager();
    List<PackageInfo> installedPackages = packageManager.getInstalledPackages(0);
    // This app's own package joins the system set, so its overlays never post the non-system
    // status 2.
    packages.add(AppGlobals.appContext.getPackageName());
    for (PackageInfo info : installedPackages) {
      try {
        ApplicationInfo applicationInfo =
            packageManager.getApplicationInfo(info.packageName, 0);
        if ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
          packages.add(applicationInfo.packageName);
        }
      } catch (Exception ignored) {
        // skip packages that cannot be resolved
      }
    }
    // Replaces the shared set for all detectors, not only for this one.
    systemPackages = packages;
    registerAccessibilityPackages();
    executor = Executors.newFixedThreadPool(5);
  }

  /**
   * Adds to the set objects that are current right now. A later refreshUnsafeList swaps in new
   * sets and drops these additions, and nothing is pushed to the accessibility service here.
   */
  public static void addUnsafePackage(String packageName, boolean isUser) {
    try {
      if (!TextUtils.isEmpty(packageName)) {
        unsafePackages.add(packageName);
        if (isUser) {
          userUnsafePackages.add(packageName);
        }
      }
    } catch (Throwable throwable) {
      throwable.printStackTrace();
    }
  }

  public static void refreshTrustedList() {
    // Every package name that the billing helper reports becomes a process under which overlays
    // are checked.
    ignoredProcesses = BillingAppHelper.getInstance().getAllPackageNames();
  }

  public static void refreshUnsafeList() {
    BillingAppHelper helper = BillingAppHelper.getInstance();
    HashSet packages = new HashSet<>();
    // Copies the list while holding the helper's unsafeLock so the iteration does not race the
    // helper's writers. The copy is published only after it is complete.
    synchronized (helper.unsafeLock) {
      for (ScanItem2 item : BillingAppHelper.unsafeApps) {
        packages.add(item.packageName);
      }
    }
    unsafePackages = packages;
    userUnsafePackages = BillingAppHelper.getInstance().getAppInfoPackages();
    registerAccessibilityPackages();
  }

  /**
   * Does nothing beyond a log line when the process or package name is null or empty. An example
   * of the prefix test: package com.example.app over process com.example passes startsWith and
   * counts as the same app, so no warning follows.
   */
  public static void checkForOverlay(OverlayDetector detector, String processName, int pid,
      String packageName, boolean mayBeIap) {
    if (processName != null && !processName.isEmpty() && packageName != null && !packageName.isEmpty()) {
      Logger2.warn("e", "Comparing " + packageName + " with process " + processName);
      // The check time is recorded before the comparison, even when no overlay is found.
      ScanTimeStore.storage.putLong(ScanTimeStore.lastCheckKey, System.currentTimeMillis());
      if (!packageName.startsWith(processName)) {
        // The purchase-sheet test uses the field currentProcess rather than processName. Once the
        // check is reposted, this call returns without touching the shared state.
        if (mayBeIap && detector.storePackages.contains(detector.currentProcess)) {
          Locale locale = Locale.US;
          Logger2.info("e", "Overlay found on " + detector.currentProcess
              + " , it may be IAP view, delay for 500 ms");
          new Handler(Looper.getMainLooper()).postDelayed(
              new DelayedOverlayCheck(detector, pid, packageName, 7), 500);
          return;
        }
        Logger2.info("e", "Overlay found by package " + packageName + " over " + processName);
        l1_2 state = detector.overlayState;
        // Locks the same object that onMessageEvent locks when it reads c, so the warning sees the
        // package written here.
        synchronized (state) {
          state.c = packageName;
        }
        detector.overlayState.h(AppUtils.getAppLabel(detector.context, packageName));
        detector.overlayState.j();
        // A package is classified only when e() returns false. The unknown set is checked before
        // the unsafe set, so a package in both gets status 2. A system package on neither list
        // posts nothing.
        if (!detector.overlayState.e()) {
          detector.overlayState.g();
          Logger2.warn("e", "UNKNOWN_PKG:" + unknownPackages.toString());
          Logger2.warn("e", "UNSAFE_PKG:" + unsafePackages.toString());
          if (unknownPackages.contains(packageName)) {
            EventBus.getDefault().post(new StatusHolder(2));
            return;
          }
          if (unsafePackages.contains(packageName)) {
            EventBus.getDefault().post(new StatusHolder(1));
            return;
          }
          if (!systemPackages.contains(packageName)) {
            EventBus.getDefault().post(new StatusHolder(2));
            return;
          }
        }
      }
    } else {
      Logger2.warn("e", "checkForOverlay: Process is empty");
    }
  }

  /**
   * Clears group 32 and then registers both the unsafe and unknown sets, so each refresh fully
   * replaces what the service holds. Nothing happens when no accessibility instance exists, and
   * errors are only printed.
   */
  public static void registerAccessibilityPackages() {
    try {
      ChildAccessibilityBase accessibility = EvrivoAccessibility.getInstance();
      if (accessibility != null) {
        accessibility.unregisterPackage(32);
        accessibility.registerPackage(unsafePackages, 32);
        accessibility.registerPackage(unknownPackages, 32);
      }
    } catch (Exception exception) {
      exception.printStackTrace();
    }
  }

  /**
   * Only events with status 1 are collected. While unknownListBusy is true the new set stays
   * empty, so unknownPackages is cleared until the next refresh.
   */
  public static void refreshUnknownList() {
    BillingAppHelper helper = BillingAppHelper.getInstance();
    HashSet packages = new HashSet<>();
    if (!helper.unknownListBusy.get()) {
      synchronized (helper.unknownLock) {
        for (ScanEvent event : helper.unknownApps) {
          if (event.status == 1) {
            packages.add(event.packageName);
          }
        }
      }
    }
    unknownPackages = packages;
    registerAccessibilityPackages();
  }

  /**
   * Reads the set stored under trusted_pkg, adds the name and writes the set back. trustChanged
   * becomes true even when the name is empty. Neither trustedPackages nor the unsafe and unknown
   * sets change here.
   */
  public static void trustPackage(String packageName) {
    if (!TextUtils.isEmpty(packageName)) {
      MMKV storage = OverlayDetector.storage;
      Set values = storage.decodeStringSet("trusted_pkg", new HashSet<>());
      if (values != null) {
        values.add(packageName);
        storage.encode("trusted_pkg", values);
      }
    }
    trustChanged = true;
  }

  /**
   * Writes back only when the name was stored before, and trustChanged is left as it is.
   */
  public static void untrustPackage(String packageName) {
    if (!TextUtils.isEmpty(packageName)) {
      MMKV storage = OverlayDetector.storage;
      Set values = storage.decodeStringSet("trusted_pkg", new HashSet<>());
      if (values != null && values.contains(packageName)) {
        values.remove(packageName);
        storage.encode("trusted_pkg", values);
      }
    }
  }

  /**
   * Returns true only when the package is untrusted, the foreground package is empty or in
   * ignoredProcesses, and the package is in the unknown or unsafe set. Example: foreground empty
   * and package in unsafePackages gives true, while the same package held in trustedPackages gives
   * false.
   */
  public boolean isOverlayThreat(String packageName) {
    if (!TextUtils.isEmpty(packageName) && !trustedPackages.contains(packageName)) {
      currentProcess = BillingCheckManager.currentPackage;
      Logger2.debug("Overlay Detect Engin ", "current process:" + currentProcess);
      return (TextUtils.isEmpty(currentProcess) || ignoredProcesses.contains(currentProcess))
          && (unknownPackages.contains(packageName) || unsafePackages.contains(packageName));
    }
    return false;
  }

  public void setTrustedPackages(HashSet packages) {
    // Null or empty clears the current set in place, while any other input is copied so later
    // changes to the caller's set do not leak in.
    if (packages == null || packages.isEmpty()) {
      trustedPackages.clear();
    } else {
      trustedPackages = new HashSet<>(packages);
    }
  }

  /**
   * Runs on the main thread because it inflates views and adds a window.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onMessageEvent(StatusHolder statusHolder) {
    int level = statusHolder.status;
    Logger2.info("e", "onMessageEvent: " + level);
    WindowManager.LayoutParams params = new WindowManager.LayoutParams();
    // TYPE_APPLICATION_OVERLAY is the overlay type apps must use from Oreo on, and
    // TYPE_SYSTEM_ALERT serves earlier releases.
    if (Logger2.isOreoOrLater()) {
      params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
    } else {
      params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
    }
    params.format = PixelFormat.TRANSLUCENT;
    // The window is 90% of the screen width, so a 1080 px wide screen gives 972 px.
    params.width = (int) (0.9 * context.getResources().getDisplayMetrics().widthPixels);
    params.height = WindowManager.LayoutParams.WRAP_CONTENT;
    WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    ActivityManager activityManager =
        (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    View overlayView = View.inflate(context, R.layout.layout_overlay_warning, null);
    TextView trustTextView = overlayView.findViewById(R.id.trustTextView);
    TextView titleTextView = overlayView.findViewById(R.id.titleTextView);
    TextView bodyTextView = overlayView.findViewById(R.id.bodyTextView);
    TextView moreInfo = overlayView.findViewById(R.id.moreInfo);
    Button actionButton = overlayView.findViewById(R.id.button);
    Button dismissButton = overlayView.findViewById(R.id.btnLater);
    ImageView appIcon = overlayView.findViewById(R.id.appIcon);
    l1_2 state = overlayState;
    String packageName;
    // Reads the package under the same lock that checkForOverlay holds while writing it.
    synchronized (state) {
      packageName = (String) state.c;
    }
    String appLabel = overlayState.d();
    trustTextView.setOnClickListener(
        new DebouncedClickListener(new OverlayTrustClickListener(this, appLabel, packageName,
            windowManager, overlayView)));
    // The status level becomes the action code, so level 1 leads to uninstall and level 2 to the
    // force-stop screen. Each listener is wrapped in DebouncedClickListener.
    actionButton.setOnClickListener(new DebouncedClickListener(
        new OverlayActionClickListener(this, level, activityManager, packageName, appLabel,
            windowManager, overlayView)));
    moreInfo.setOnClickListener(
        new DebouncedClickListener(new OverlayHelpClickListener(this)));
    dismissButton.setOnClickListener(
        new DebouncedClickListener(new OverlayDismissClickListener(this, windowManager, overlayView, dismissButton)));
    ScanResult2 result = new ScanResult2(packageName, appLabel);
    // Level 1 keeps the layout's default texts, hides the trust link and records an error count of
    // 2. Any other level switches to the suspicious-app texts and records 1.
    if (level == 1) {
      trustTextView.setVisibility(View.GONE);
      result.errorCount = 2;
    } else {
      appIcon.setImageResource(R.drawable.app_icon_warning);
      titleTextView.setText(R.string.pg_suspicious_app_warning_title);
      bodyTextView.setText(R.string.pg_potentially_harmful_app_warning);
      actionButton.setText(R.string.pg_overlay_uninstall);
      result.errorCount = 1;
    }
    TextView runningAppTitle = overlayView.findViewById(R.id.runningAppTitle);
    Resources resources = context.getResources();
    runningAppTitle.setText(String.format(resources.getString(R.string.pg_overlay_running_app),
            appLabel));
    Logger2.info("e", "!!!  OVERLAY WARNING VIEW ADDED !!!");
    // The view is added before i() and before the reporting calls, so if addView throws, none of
    // them run.
    windowManager.addView(overlayView, params);
    overlayState.i();
    EvriVoDataLayer.getInstance().enqueue(result);
    FireBaseTracker.getInstance(context)
            .trackOverlayApp(appLabel, packageName, AppUtils.getVersionCode(context, packageName));
  }

  static {
    new HashSet<>();
    // Opens the MMKV instance that trustPackage and untrustPackage read and write.
    storage = MMKV.mmkvWithID("pgm_mmkv");
  }
}
