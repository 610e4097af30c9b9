/*
 * Drives a screen that scans running processes, shows memory use on a circular meter and reports
 * how much memory a clean-up released. onCreate gets the system services, the list adapter and two
 * slide animations ready; onCreateView binds every view and refreshes a permission banner that, on
 * newer platform versions without access, blocks the main button. A scan resets the counters,
 * records SCANNING in the base-class status, redraws, and starts a background thread, while
 * updateState maps each MemoryState to a fixed set of visibility, text and animation changes. The
 * counters are package-visible fields, and the listener, thread and runnable objects are each
 * built with a reference to this fragment.
 */
package com.pelsavio.optimizer.ui;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build.VERSION;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelsavio.optimizer.battery.stats.BatteryExtendInfo;
import com.pelsavio.optimizer.estimate.model.ReleaseCountMapper;
import com.pelsavio.optimizer.helper.DropShadowUtils;
import com.pelsavio.optimizer.util.MemoryDisplayInfo;
import com.pelsavio.optimizer.helper.MemoryHelper;
import com.pelsavio.optimizer.util.MemoryInfoUtils;
import com.pelsavio.optimizer.record.OptimizeRecorder;
import com.pelsavio.optimizer.widget.CircleProgressMemory;
import com.pelsavio.tmmspersonal.R;
import debug.DebugLog;
import com.pelsavio.tmmssuite.util.PermissionUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * class that handle memory optimization
 */
public class MemoryFragment extends OptimizerBaseFragment {
  Context appContext;

  /**
   * Backing list handed to the adapter in onCreate; resetAndScan clears it in place, so the
   * adapter and this field must keep referring to the same list object.
   */
  List runningProcesses = new ArrayList();
  ProcessListAdapter adapter;
  /**
   * Byte counts for the meter text: after a scan availableMemory is derived as totalMemory minus
   * usedMemory, while onStart derives usedMemory the other way round.
   */
  long availableMemory = 0;
  long totalMemory = 0;
  long usedMemory = 0;
  /**
   * Read only when FINISHED_CLEAN is shown; releaseCount goes through ReleaseCountMapper before it
   * is recorded.
   */
  long releasedBytes = 0;
  int releaseCount = 0;
  boolean hasScanned = false;
  /**
   * Set back to 0 in onDestroy.
   */
  int scanRound = 0;
  /**
   * Meter value pushed to progressCircle on state changes and in onStart; resetAndScan sets it
   * back to 0.
   */
  int progressValue = 0;

  CircleProgressMemory progressCircle;
  TextView infoText;
  Button optimizeButton;
  ListView processList;
  // Bottom result dialog
  View resultLayout;
  private View releaseResultLayout;
  private TextView unitText;
  private TextView extendBatteryText;
  private TextView releaseText;
  ImageView scanningImage;
  Button doneButton;
  private ImageView horizontalShadow;
  private ImageView verticalShadow;
  ImageView translucenceImage;
  /**
   * False while the scanning animation runs; set true again when a scan finishes or nothing can be
   * optimized.
   */
  boolean isIdle=true;
  /**
   * Handler for posting UI updates
   */
  RefreshHandler refreshHandler;
  /**
   * The optimize button swaps between this listener and scanClickListener: SCANNING installs the
   * scan one, FINISHED_SCAN installs this one.
   */
  private OnClickListener optimizeClickListener = new OptimizeClickListener(this);

  /**
   * Periodic refresh task
   */
  Runnable updateRunnable = new UpdateRunnable(this);

  /**
   * Obtained in onCreate and used by killProcess.
   */
  ActivityManager activityManager;
  MemoryHelper memoryHelper;
  OnClickListener scanClickListener = new ScanClickListener(this);

  /**
   * Both are built in initAnimations and chained through their listeners.
   */
  TranslateAnimation scanAnimation;
  TranslateAnimation slideBackAnimation;
  private RelativeLayout permissionAlertBar;
  private View permissionTranslucenceView;

  PackageManager packageManager;

  /**
   * Flips the checked state of the row at position in the adapter.
   */
  private void updateProcessItem(View view, int position) {
    adapter.toggleItem(position);
  }

  /**
   * Uses killBackgroundProcesses from API level 8 on, and restartPackage below that.
   */
  private void killProcess(String pkgName) {
    if (VERSION.SDK_INT >= 8)
      activityManager.killBackgroundProcesses(pkgName);
    else
      activityManager.restartPackage(pkgName);
  }

  /**
   * Applies the UI for one state; it returns early when the fragment is not attached, because
   * getResources and getString need an attached fragment.
   */
  final void updateState(MemoryState state) {
    DebugLog.debug("Memory State:" + state.toString());
    if (!this.isAdded()) {
      return;
    }
    switch (state) {
    // Completed to real Optimization
      case FINISHED_CLEAN: {
        translucenceImage.setVisibility(View.VISIBLE);
        resultLayout.setVisibility(View.VISIBLE);
        releaseResultLayout.setVisibility(View.VISIBLE);
        optimizeButton.setVisibility(View.GONE);

        // Converts the freed byte count into a value and a unit shown as two separate texts.
        MemoryDisplayInfo info = MemoryInfoUtils.toDisplayInfo(appContext, releasedBytes);
        releaseText.setText(info.value);
        unitText.setText(info.unit);

        doneButton.setVisibility(View.VISIBLE);
        doneButton.setEnabled(true);
        
        // The mapped count, not the raw releaseCount, is what OptimizeRecorder stores.
        int releaseCountFixed = ReleaseCountMapper.map(releaseCount);
        OptimizeRecorder.getInstance(appContext).addRecord(releaseCountFixed);
        long minutes = BatteryExtendInfo.getExtendTime();
        // Integer division by 60 before display, so a value of 150 shows as 2.
        minutes /= 60;
        extendBatteryText.setText(String.valueOf(minutes));
        infoText.setVisibility(View.VISIBLE);
        infoText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.img_status_safe, 0, 0, 0);
        infoText.setText(R.string.memory_optimized_result);
        // The result panel slides down while the translucent backdrop fades in.
        resultLayout.startAnimation(AnimationUtils.loadAnimation(appContext, R.anim.push_down_in));
        translucenceImage.startAnimation(AnimationUtils.loadAnimation(appContext, R.anim.alpha_in));
        
        progressCircle.setProgress(progressValue);
        // Setting the adapter again makes the list rebind its rows from the current data.
        processList.setAdapter(adapter);
        break;
      }
      case FINISHED_SCAN: {
    	  // Hides the result panel and backdrop and stops the scanning image before the button is
    	  // set up for optimizing.
    	  translucenceImage.setVisibility(View.GONE);
          resultLayout.setVisibility(View.GONE);
          isIdle=true;
          scanningImage.clearAnimation();
          scanningImage.setVisibility(View.GONE);
          // The button is enabled only when at least one row is checked; with an empty or fully
          // unchecked list it stays disabled and greyed.
          if (adapter.getCheckedItems().size() <= 0){
    	    	optimizeButton.setEnabled(false);
    	        optimizeButton.setTextColor(this.getResources().getColor(R.color.optimizer_common_text_disable_color));
    	  	}
          else{
        	  optimizeButton.setEnabled(true);
              optimizeButton.setTextColor(this.getResources().getColor(R.color.optimizer_common_text_color));
          }
          optimizeButton.setText(R.string.optimize);
          // From here on a tap runs an optimization instead of a scan.
          optimizeButton.setOnClickListener(optimizeClickListener);
          infoText.setVisibility(View.VISIBLE);
          // Example: total 2,000 MB and used 1,400 MB leave 600 MB, shown as available out of
          // 2,000 MB.
          availableMemory = totalMemory - usedMemory;
          infoText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
          String usageString = getString(R.string.memory_meter_info, MemoryInfoUtils.formatSize(appContext, availableMemory),
                  MemoryInfoUtils.formatSize(appContext, totalMemory));
          infoText.setText(usageString);
          progressCircle.setProgress(progressValue);
          processList.setAdapter(adapter);
          break;
        }
      
      case SCANNING: {
    	translucenceImage.setVisibility(View.GONE);
        resultLayout.setVisibility(View.GONE);
        // The button holds the scan listener but is disabled, so taps are not delivered until the
        // scan finishes.
        optimizeButton.setOnClickListener(scanClickListener);
    	optimizeButton.setEnabled(false);
    	optimizeButton.setTextColor(this.getResources().getColor(R.color.optimizer_common_text_disable_color));
        optimizeButton.setText(R.string.optimizer_scanning);
        scanningImage.setVisibility(View.VISIBLE);
        isIdle=false;
        // scanAnimation carries the listener attached in initAnimations, which handles what
        // follows when it ends.
        scanningImage.startAnimation(scanAnimation);
        infoText.setVisibility(View.INVISIBLE);
        progressCircle.setProgress(progressValue);
        processList.setAdapter(adapter);
        break;
      }
      // Plays only the exit animations; whatever follows is left to the RescanAnimationListener on
      // push_up_out.
      case RESCAN: {
    	Animation animation = AnimationUtils.loadAnimation(appContext, R.anim.push_up_out);
    	animation.setAnimationListener(new RescanAnimationListener(this));
    	// The panel is made visible first so that its push-up-out animation can be seen.
    	resultLayout.setVisibility(View.VISIBLE);
    	resultLayout.startAnimation(animation);
    	translucenceImage.startAnimation(AnimationUtils.loadAnimation(appContext, R.anim.alpha_out));
        break;
      }
      case UN_OPTIMIZEABLE:{
          isIdle=true;
    	  scanningImage.clearAnimation();
          scanningImage.setVisibility(View.GONE);
          translucenceImage.setVisibility(View.VISIBLE);
          resultLayout.setVisibility(View.VISIBLE);
          // INVISIBLE rather than GONE hides the released-amount figures while keeping their space
          // in the panel layout.
          releaseResultLayout.setVisibility(View.INVISIBLE);

          // With nothing to release, the done button takes the place of the optimize button.
          optimizeButton.setVisibility(View.GONE);
          doneButton.setVisibility(View.VISIBLE);
          doneButton.setEnabled(true);
          infoText.setVisibility(View.VISIBLE);
          infoText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.img_status_safe, 0, 0, 0);
          infoText.setText(R.string.memory_already_optimized);
          resultLayout.startAnimation(AnimationUtils.loadAnimation(appContext, R.anim.push_down_in));
          translucenceImage.startAnimation(AnimationUtils.loadAnimation(appContext, R.anim.alpha_in));
          progressCircle.setProgress(progressValue);
          break;
      }
      default:
        break;
    
    }
  }

  /**
   * On SDK versions above 23 without the permission reported by PermissionUtil, shows the banner
   * and overlay and makes the button unclickable; otherwise it hides them, restores clickability,
   * rescans an empty finished list and restarts the periodic update.
   */
  private void refreshPermissionBar() {
    if (VERSION.SDK_INT > 23 && !PermissionUtil.isGranted(appContext)) {
      permissionAlertBar.setVisibility(View.VISIBLE);
      optimizeButton.setClickable(false);
      optimizeButton.setText(R.string.optimize);
      optimizeButton.setTextColor(this.getResources().getColor(R.color.optimizer_common_text_disable_color));
      permissionTranslucenceView.setVisibility(View.VISIBLE);
    } else {
      permissionAlertBar.setVisibility(View.GONE);
      optimizeButton.setClickable(true);
      permissionTranslucenceView.setVisibility(View.GONE);
      // Only the normal text colour is restored here; the disabled colour stays when nothing is
      // checked.
      if (adapter.getCheckedItems().size() > 0)
        optimizeButton.setTextColor(this.getResources().getColor(R.color.optimizer_common_text_color));
      // A finished scan that left the adapter empty triggers a fresh scan.
      if (getStatus() == MemoryState.FINISHED_SCAN && adapter.getCount() == 0) {
        this.scan();
      }

      // Start refresh runnable
      refreshHandler.removeCallbacks(updateRunnable);
      // Removing first leaves a single pending updateRunnable, since this method runs on every
      // onResume and onCreateView.
      refreshHandler.postDelayed(updateRunnable, 1000);
    }
  }

  /**
   * Resets the meter, clears the process list and re-checks all rows before the adapter redraws; a
   * ScanThread starts only when the permission check passes, so without permission only the reset
   * happens.
   */
  private void resetAndScan() {
    progressValue = 0;
    usedMemory=0;
    progressCircle.setProgress(progressValue);
    runningProcesses.clear();
    adapter.setAllChecked(true);
    adapter.notifyDataSetChanged();
    if (VERSION.SDK_INT > 23 && !PermissionUtil.isGranted(appContext)) {

    } else {
      // The stored status is set before the UI update so getStatus already reads SCANNING while
      // the thread runs.
      setStatus(MemoryState.SCANNING);
      updateState(MemoryState.SCANNING);
      ScanThread scanThread = new ScanThread(this);
      scanThread.start();
    }
  }

  /**
   * scanAnimation moves the scanning image up by half its parent's height in 500 ms, and
   * slideBackAnimation brings it from -0.5 back to 0 in 300 ms; with an 800 px parent that is a
   * 400 px move each way.
   */
  private void initAnimations() {
    scanAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
        Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, -0.5f);
    scanAnimation.setDuration(500);
    scanAnimation.setAnimationListener(new SlideBackAnimationListener(this));
    slideBackAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_PARENT,
        -0.5f, Animation.RELATIVE_TO_PARENT, 0.0f);
    slideBackAnimation.setDuration(300);
    slideBackAnimation.setAnimationListener(new SlideInAnimationListener(this));
  }

  /**
   * Entry point required by OptimizerBaseFragment; it runs resetAndScan inside a try block that
   * catches Exception.
   */
  @Override
  public void scan() {
    try {
      resetAndScan();
    } catch (Exception ex) {

    }
  }

  /**
   * Rebuilds the view in place: the old children are removed, onCreateView inflates a new layout
   * and rebinds every view field, and updateState replays the current status so the new views
   * match it.
   */
  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    DebugLog.debug("Memory onConfigurationChanged");
    super.onConfigurationChanged(newConfig);
    LayoutInflater inflater = LayoutInflater.from(getActivity());
    ViewGroup rootViewGroup = (ViewGroup) getView();
    rootViewGroup.removeAllViewsInLayout();
    rootViewGroup.addView(onCreateView(inflater, rootViewGroup, null));

    updateState(getStatus());

    // Shadows are applied again for the new configuration.
    DropShadowUtils.applyShadow(newConfig, horizontalShadow, verticalShadow);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // isActiveFragment compares this value with the activity's current tab.
    fragmentType = 1;

    refreshHandler = new RefreshHandler(this);

    activityManager = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);

    packageManager = getActivity().getPackageManager();

    memoryHelper = new MemoryHelper(getActivity().getApplicationContext());
    appContext = getActivity().getApplicationContext();

    // Starts in WAITING, the status onStart checks to decide whether to scan.
    setStatus(MemoryState.WAITING);

    // The adapter wraps runningProcesses itself, so clearing that list empties the adapter too.
    adapter = new ProcessListAdapter(getActivity(), runningProcesses);
    // Initialize Animations
    initAnimations();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);
    // attachToRoot is false because the returned view is added by the caller, as
    // onConfigurationChanged does itself.
    View view = inflater.inflate(R.layout.optimizer_memory_fragment, container, false);

    progressCircle = (CircleProgressMemory) view.findViewById(R.id.imageview_memory_circle);
    infoText = (TextView) view.findViewById(R.id.textview_memory_info);
    optimizeButton = (Button) view.findViewById(R.id.button_memory_optimize);
    processList = (ListView) view.findViewById(R.id.listview_running_process);
    processList.setOnItemClickListener(new ProcessItemClickListener(this));

    // Bottom result dialog
    resultLayout = view.findViewById(R.id.layout_memory_result);
    releaseResultLayout = view.findViewById(R.id.layout_memory_release_result);
    extendBatteryText = (TextView) view.findViewById(R.id.textview_memory_extend_battery);
    releaseText = (TextView) view.findViewById(R.id.textview_memory_release);
    unitText = (TextView) view.findViewById(R.id.textview_memory_unit);

    scanningImage = (ImageView) view.findViewById(R.id.imageview_memory_scanning);
    doneButton = (Button) view.findViewById(R.id.button_memory_done);
    doneButton.setOnClickListener(new DoneClickListener(this));
    horizontalShadow = (ImageView) view.findViewById(R.id.horizontal_drop_shadow);
    verticalShadow = (ImageView) view.findViewById(R.id.vertical_drop_shadow);
    translucenceImage = (ImageView) view.findViewById(R.id.imageview_translucence);
    DropShadowUtils.applyShadow(getResources().getConfiguration(), horizontalShadow, verticalShadow);
    // Smaller button text for languages other than Japanese and English
    Locale locale = Locale.getDefault();
    String lang = locale.getLanguage();
    // Any language other than Japanese or English gets a 10 sp button label.
    if (!(lang.equalsIgnoreCase("ja") || lang.equalsIgnoreCase("en"))) {
      optimizeButton.setTextSize(10);
    }

    // Warning message bar
    permissionAlertBar = (RelativeLayout) view.findViewById(R.id.perm_alert_bar);
    TextView msgTextView = (TextView) view.findViewById(R.id.alert_msg);
    msgTextView.setText(R.string.permission_system_tuner_banner);

    // In portrait the banner is stretched to the full display width in pixels; nothing changes if
    // the bar has no layout params yet.
    if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
      DisplayMetrics dm = new DisplayMetrics();
      getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
      LinearLayout.LayoutParams lp = (android.widget.LinearLayout.LayoutParams) permissionAlertBar.getLayoutParams();
      if (lp != null) {
        lp.width = dm.widthPixels;
        permissionAlertBar.setLayoutParams(lp);
      }

    }
    permissionAlertBar.setOnClickListener(new AlertBarClickListener(this));

    permissionTranslucenceView = view.findViewById(R.id.view_translucence_permission);
    permissionTranslucenceView.setOnClickListener(new PermissionOverlayClickListener(this));

    // Runs only after all views are bound, because it touches optimizeButton, the banner and the
    // overlay.
    refreshPermissionBar();

    return view;
  }

  /**
   * Stops the pending periodic update so it no longer runs for this fragment.
   */
  @Override
  public void onDestroy() {
    super.onDestroy();
    scanRound = 0;
    refreshHandler.removeCallbacks(updateRunnable);
  }

  @Override
  public void onPause() {
    super.onPause();
  }

  /**
   * Re-checks the permission each time the fragment comes back to the foreground.
   */
  @Override
  public void onResume() {
    super.onResume();
    refreshPermissionBar();
  }

  @Override
  public void onStart() {
    super.onStart();
    // An active tab still in WAITING starts a scan; in every other case the meter and list are
    // restored and, once a total is known, memory is read again.
    if (!isActiveFragment() || getStatus() != MemoryState.WAITING) {
      progressCircle.setProgress(progressValue);
      processList.setAdapter(adapter);
      // totalMemory stays 0 until a reading sets it, so the memory text is skipped before the
      // first one.
      if (totalMemory > 0) {
        infoText.setVisibility(View.VISIBLE);
        availableMemory = MemoryInfoUtils.getAvailableMemory(appContext);
        totalMemory = MemoryInfoUtils.getTotalMemory();
        // Example: a total of 3 GB with 1 GB available gives 2 GB used.
        usedMemory = totalMemory - availableMemory;

        String usageString = getString(R.string.memory_meter_info, MemoryInfoUtils.formatSize(appContext, availableMemory),
            MemoryInfoUtils.formatSize(appContext, totalMemory));
        infoText.setText(usageString);
      }
    }
    else{
    	this.scan();
    }
  }

}
