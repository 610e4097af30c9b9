/*
 * Runs the battery tab of the optimizer. It shows the battery level in a circular progress widget,
 * a charge or discharge time line, an optimize button with a result panel, two feature switches, a
 * promotion header and a permission banner. A BatteryState held through setStatus/getStatus
 * decides what updateViewsForState shows. onCreate registers listeners with the OptimizerManager
 * singleton and onDestroy removes them. applyBatteryStatus stores the level and the charging
 * flags, and starts scan() on the first status that arrives while the tab is active and waiting. A
 * configuration change inflates the layout again and rebinds every view field, so any view
 * reference kept elsewhere goes stale at that point.
 */
package com.pelsavio.optimizer.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelsavio.optimizer.util.MemoryDisplayInfo;
import com.pelsavio.optimizer.util.MemoryInfoUtils;
import com.pelsavio.optimizer.widget.CircleClipProgress;
import com.pelsavio.optimizer.widget.Switcher;
import com.pelsavio.tmmspersonal.R;
import com.pelsavio.tmmssuite.consumer.antispam.AntiSpamSettings;
import com.pelsavio.tmmssuite.consumer.license.ui.InputAKActivity;
import com.pelsavio.tmmssuite.consumer.main.ui.ExtendProtection;
import com.pelsavio.tmmssuite.consumer.main.ui.PromotionHelper;
import com.pelsavio.tmmssuite.feature.FeatureChecker;
import com.pelsavio.tmmssuite.feature.FeatureType;
import com.pelsavio.tmmssuite.util.PermissionUtil;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Tab fragment whose views are all rebound in onCreateView, which runs at creation and again on
 * every configuration change.
 */
public class BatteryFragment extends OptimizerBaseFragment {
  /**
   * The current battery level.
   */
  int batteryLevel = 0;
  /**
   * Bytes reported as freed; only read in the FINISHED_CLEAN state, where
   * MemoryInfoUtils.formatSize splits it into a value and a unit.
   */
  long releasedMemory = 0;
  long pendingTime = 0;
  /**
   * Shown in the result panel after integer division by 60, so 150 is shown as 2.
   */
  long optimizedMinutes = 0;
  /**
   * Set by applyBatteryStatus. refreshInfo checks fullCharged first, then charging, then falls
   * back to discharge text.
   */
  private boolean charging = false;
  private boolean fullCharged = false;
  /**
   * Last known durations in seconds. They are cached so refreshInfo can draw the text again after
   * a state change without a new status.
   */
  private long dischargeTime = 0;
  private long chargeTime = 0;
  CircleClipProgress imageviewBatteryCircle;
  TextView textviewInfo;
  Button buttonOptimize;
  private ImageView imageviewCharge;
  View layoutResult;
  private View layoutJaf;
  private View layoutSmartPowerSaver;
  Button buttonDone;
  BatteryReceiver batteryReceiver;
  Context appContext;
  private TextView textviewMemoryRelease;
  private TextView textviewMemoryUnit;
  private TextView textviewExtendBattery;
  ImageView imageviewTranslucence;

  /**
   * Attached to the battery circle each time onCreateView runs, so the same listener instance
   * survives a rebuild of the view.
   */
  private com.pelsavio.optimizer.widget.ClipProgressListener clipListener =
      new CircleClipListener(this);
  private ImageView divSubImage;
  private View headerDrBoostPromView;
  private RelativeLayout drBoostPromAction;
  private ImageView drBoostPromClose;
  Switcher swtichBarJaf;
  private Switcher switcherSmartPowerSaver;
  private TextView textivewJafExpired;
  private TextView textivewSmartPowerExpired;
  com.pelsavio.optimizer.manager.OptimizerManager optimizerManager;
  /**
   * Registered with the controller returned by getJafController in onCreate and removed in
   * onDestroy.
   */
  private com.pelsavio.optimizer.service.jaf.event.DataChangeListener dataListener =
      new DataChangeHandler(this);
  private ImageView horizontalDropShadow;
  private ImageView verticalDropShadow;
  private ImageView imgePremiumJaf;
  private ImageView imgePremiumAuto;
  private TextView textJustAPhone;
  private TextView textAutoJaf;
  private TextView textSmartPowerSaver;
  private RelativeLayout permAlertBar;
  private View permTranslucenceView;
  /**
   * Reset to 0 in onDestroy.
   */
  int lastState = 0;
  private ProgressDialog progressDialog = null;
  boolean skipPrompt = false;
  boolean promptShown = false;

  /**
   * Splits seconds into whole hours and remaining minutes; a positive value
   * under one minute counts as one minute.
   */
  public static Map toHoursMinutes(long seconds) {
    // Uses raw types; showDischargeInfo reads the "hours" and "minutes" keys back and casts them
    // to Integer.
    Map unitMap = new HashMap();
    int hour = 0;
    int min = 0;
    // Negative input gives 0 hours and 0 minutes. Zero seconds falls through to the last branch,
    // which also gives 0 and 0.
    if (seconds < 0) {
      hour = 0;
      min = 0;
    } else if (seconds > 0 && seconds < 60) {
      hour = 0;
      min = 1;
    } else {
      // Whole hours, then whole minutes of the remainder. For example, 3725 seconds gives 1 hour,
      // and 3725 % 3600 = 125 seconds gives 2 minutes; leftover seconds are dropped.
      hour = (int) (seconds / 3600);
      min = (int) (seconds % 3600) / 60;
    }
    unitMap.put("hours", Integer.valueOf(hour));
    unitMap.put("minutes", Integer.valueOf(min));
    return unitMap;
  }

  private StateChangeHandler stateListener = new StateChangeHandler(this);

  /**
   * Creates a new dialog on every call and replaces the field. It is cancellable and reports
   * cancels to ProgressCancelListener. Any exception from show() is swallowed, so the field can
   * hold a dialog that never appeared.
   */
  private void showProgressDialog(int messageId) {
    progressDialog = new ProgressDialog(getActivity());
    progressDialog.setIndeterminate(true);
    progressDialog.setCancelable(true);
    progressDialog.setMessage(getString(messageId));
    progressDialog.setOnCancelListener(new ProgressCancelListener(this));
    try {
      progressDialog.show();
    } catch (Exception e) {
    }
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    LayoutInflater mInflater = LayoutInflater.from(getActivity());
    ViewGroup layout = (ViewGroup) this.getView();
    layout.removeAllViewsInLayout();
    layout.addView(this.onCreateView(mInflater, layout, null));
    updateViewsForState(this.getStatus());
    // The drop shadows depend on the new orientation, so they are applied again from newConfig.
    com.pelsavio.optimizer.util.DropShadowUtils.applyDropShadow(newConfig, horizontalDropShadow, verticalDropShadow);
    // The rebuilt icons and labels do not carry over the old values, so both are set again.
    updatePremiumIcons();
    updateAutoJafTexts();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Tab identifier returned through getFragmentType and passed to notifyStatusListener in
    // applyBatteryStatus.
    fragmentType = 0;
    batteryReceiver = new BatteryReceiver(this);
    // Starts in WAITING, which lets the first battery status received while the tab is active
    // trigger scan().
    this.setStatus(BatteryState.WAITING);
    appContext = getActivity().getApplicationContext();
    optimizerManager =
        com.pelsavio.optimizer.manager.OptimizerManager.getInstance(appContext);
    // Each registration here is paired with an unregister in onDestroy. Without that, the manager
    // singleton would keep calling this fragment after it is destroyed.
    optimizerManager.registerStateListener(stateListener);
    optimizerManager.getJafController().registerDataListener(dataListener);
  }

  @Override
  public View onCreateView(LayoutInflater mInflater, ViewGroup container,
      Bundle savedInstanceState) {
    super.onCreateView(mInflater, container, savedInstanceState);
    View view = null;
    view =
        mInflater.inflate(R.layout.optimizer_battery_fragment, container, false);

    imageviewBatteryCircle =
        (CircleClipProgress) view.findViewById(R.id.imageview_battery_circle);
    imageviewBatteryCircle.setClipProgressListener(clipListener);
    textviewInfo = (TextView) view.findViewById(R.id.textview_battery_info);
    buttonOptimize =
        (Button) view.findViewById(R.id.button_battery_optimize);
    imageviewCharge =
        (ImageView) view.findViewById(R.id.imageview_battery_charge);
    // Visible by default. refreshInfo and applyBatteryStatus hide it when the device is neither
    // charging nor full.
    imageviewCharge.setVisibility(View.VISIBLE);
    layoutResult = view.findViewById(R.id.layout_battery_result);

    swtichBarJaf = (Switcher) view.findViewById(R.id.jaf_switcher);
    switcherSmartPowerSaver =
        (Switcher) view.findViewById(R.id.smart_power_saver_switcher);
    layoutJaf = view.findViewById(R.id.layout_battery_jaf);
    layoutSmartPowerSaver =
        view.findViewById(R.id.layout_battery_smart_power_saver);
    // Each click listener gets this fragment so it can call back into it. The listeners are new
    // instances on every inflation.
    swtichBarJaf.setListener(new JafSwitchListener(this));
    switcherSmartPowerSaver
        .setListener(new SmartPowerSwitchListener(this));
    layoutJaf.setOnClickListener(new JafClickListener(this));
    layoutSmartPowerSaver
        .setOnClickListener(new SmartPowerClickListener(this));
    buttonDone =
        (Button) view.findViewById(R.id.button_battery_done);
    buttonDone.setOnClickListener(new DoneClickListener(this));

    textviewMemoryRelease = (TextView) view.findViewById(R.id.textview_battery_memory_release);
    textviewMemoryUnit = (TextView) view.findViewById(R.id.textview_battery_memory_unit);
    textviewExtendBattery = (TextView) view.findViewById(R.id.textview_battery_extend_battery);
    buttonOptimize.setOnClickListener(new OptimizeClickListener(this));
    textivewJafExpired =
        (TextView) view.findViewById(R.id.textivew_jaf_expired);
    textivewSmartPowerExpired =
        (TextView) view.findViewById(R.id.textivew_smart_power_expired);
    textSmartPowerSaver = (TextView) view.findViewById(R.id.textview_smart_power_saver);

    horizontalDropShadow = (ImageView) view.findViewById(R.id.horizontal_drop_shadow);
    verticalDropShadow = (ImageView) view.findViewById(R.id.vertical_drop_shadow);
    imageviewTranslucence = (ImageView) view.findViewById(R.id.imageview_translucence);
    // Sets the drop shadows for the current orientation. onConfigurationChanged applies them again
    // from the new configuration.
    com.pelsavio.optimizer.util.DropShadowUtils.applyDropShadow(getResources().getConfiguration(), horizontalDropShadow, verticalDropShadow);
    imgePremiumJaf = (ImageView) view.findViewById(R.id.imge_premium_jaf);
    imgePremiumAuto = (ImageView) view.findViewById(R.id.imge_premium_auto);
    textJustAPhone = (TextView) view.findViewById(R.id.textview_just_a_phone);
    textAutoJaf = (TextView) view.findViewById(R.id.textview_auto_jaf);
    // Called only after textJustAPhone and textAutoJaf are bound, since it writes to both.
    updateAutoJafTexts();
    // For languages other than Japanese and English, several labels get smaller fixed sizes.
    // TextView.setTextSize(float) takes scaled pixels.
    String language = Locale.getDefault().getLanguage();
    if (!language.equalsIgnoreCase("ja") && !language.equalsIgnoreCase("en")) {
      buttonOptimize.setTextSize(10);
      textJustAPhone.setTextSize(16);
      textAutoJaf.setTextSize(16);
      textSmartPowerSaver.setTextSize(16);
      textivewJafExpired.setTextSize(12);
      textivewSmartPowerExpired.setTextSize(12);
    }

    divSubImage = ((ImageView) view.findViewById(R.id.layout_div_sub));
    headerDrBoostPromView = view.findViewById(R.id.ly_drboot_prom);
    drBoostPromAction =
        ((RelativeLayout) view.findViewById(R.id.drboost_prom_action));
    drBoostPromClose =
        ((ImageView) view.findViewById(R.id.drboost_prom_close));
    TextView drBootPromMsg =
        ((TextView) view.findViewById(R.id.drboot_prom_msg));
    drBootPromMsg.setTextSize(14);

    // The simple class name of the host activity is passed to the promotion click listener; the
    // close button reports to PromoCloseListener.
    headerDrBoostPromView
        .setOnClickListener(PromotionHelper.createPromotionClickListener(
            getActivity(),
            getActivity().getClass().getSimpleName()));
    drBoostPromClose.setOnClickListener(PromotionHelper.createCloseClickListener(
        getActivity(), new PromoCloseListener(this)));

    permAlertBar =
      (RelativeLayout) view
          .findViewById(R.id.perm_alert_bar);
    TextView permAlertText =
      ((TextView) view
          .findViewById(R.id.alert_msg));
    permAlertText.setText(R.string.permission_system_tuner_banner);
    // In portrait, the permission banner and the header scroll view are stretched to the full
    // display width in pixels. The casts assume both sit in a LinearLayout.
    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
      DisplayMetrics dm = new DisplayMetrics();
      getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
      LinearLayout.LayoutParams bannerLp = (LinearLayout.LayoutParams) permAlertBar.getLayoutParams();
      // The width is applied only when layout params already exist; otherwise the view keeps its
      // layout size.
      if (bannerLp != null) {
        bannerLp.width = dm.widthPixels;
        permAlertBar.setLayoutParams(bannerLp);
      }
      ScrollView headScroll = (ScrollView) view.findViewById(R.id.scroll_head);
      LinearLayout.LayoutParams headlp = (LinearLayout.LayoutParams) headScroll.getLayoutParams();
      if (headlp != null) {
        headlp.width = dm.widthPixels;
        headScroll.setLayoutParams(headlp);
      }
    }
    permAlertBar.setOnClickListener(new PermissionBarClickListener(this));
    permTranslucenceView =
      view.findViewById(R.id.view_translucence_permission);
    permTranslucenceView.setOnClickListener(new PermissionViewClickListener(this));

    // Runs last because it changes buttonOptimize and permTranslucenceView, which must already be
    // bound.
    updatePermissionBar();
    return view;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    optimizerManager.unregisterStateListener(stateListener);
    optimizerManager.getJafController().unregisterDataListener(dataListener);
    dismissProgressDialog();
    this.lastState = 0;
  }

  @Override
  public void onPause() {
    super.onPause();
  }

  @Override
  public void onResume() {
    super.onResume();
    // When no promotion is available the header is hidden at once. Otherwise
    // PromotionResumeListener receives the result of the load.
    if (PromotionHelper.isPromotionAvailable()) {
      PromotionHelper.loadPromotion(
          getActivity(), new PromotionResumeListener(this));
    } else {
      setDrBoostPromVisible(false);
    }
    updatePremiumIcons();
    refreshPremiumState();
    updatePermissionBar();
  }

  @Override
  public void onStart() {
    super.onStart();
    swtichBarJaf.setEnable(optimizerManager.getJafController().isEnabled());
    switcherSmartPowerSaver.setEnable(optimizerManager.getSmartPowerSaver().isEnabled());
  }

  @Override
  public void scan() {
    this.setStatus(BatteryState.SCANNING);
    updateViewsForState(BatteryState.SCANNING);
    imageviewBatteryCircle.startClipAnimation(this.batteryLevel);
  }

  /**
   * First applies the refresh shared by all states (switches, circle, premium labels, info text),
   * then the changes specific to the given state.
   */
  private void updateViewsForState(BatteryState state) {
    com.pelsavio.tmmssuite.core.sys.DebugLog.log("Battery Tab: state:"
        + state.toString());
    // Returns before any view is touched when the fragment is not attached, because listeners can
    // call this after detach.
    if (!isAdded()) return;
    swtichBarJaf.setEnable(optimizerManager.getJafController().isEnabled());
    switcherSmartPowerSaver.setEnable(optimizerManager.getSmartPowerSaver().isEnabled());
    imageviewBatteryCircle.setProgress(this.batteryLevel);
    refreshPremiumState();
    // Runs before the switch so that FINISHED_CLEAN can then replace the info text with the
    // optimized message.
    refreshInfo();
    switch(state) {
      case FINISHED_CLEAN:
        imageviewTranslucence.setVisibility(View.VISIBLE);
        imageviewTranslucence.startAnimation(AnimationUtils.loadAnimation(
            this.appContext, R.anim.alpha_in));
        layoutResult.setVisibility(View.VISIBLE);
        buttonOptimize.setVisibility(View.GONE);
        MemoryDisplayInfo mInfo = MemoryInfoUtils.formatSize(appContext, this.releasedMemory);
        textviewMemoryRelease.setText(mInfo.value);
        textviewMemoryUnit.setText(mInfo.unit);
        textviewExtendBattery.setText(String.valueOf(this.optimizedMinutes / 60));
        textviewInfo.setVisibility(View.VISIBLE);
        textviewInfo.setCompoundDrawablesWithIntrinsicBounds(
            R.drawable.img_status_safe, 0, 0, 0);
        textviewInfo.setText(R.string.battery_optimized);
        buttonDone.setVisibility(View.VISIBLE);
        buttonDone.setEnabled(true);
        layoutResult.startAnimation(AnimationUtils.loadAnimation(
            this.appContext, R.anim.push_down_in));

        // The promotion is loaded only after an optimization finishes. setDrBoostPromVisible shows
        // the header only while the state is FINISHED_CLEAN.
        if (PromotionHelper.isPromotionAvailable()) {
          PromotionHelper.loadPromotion(getActivity(),
                          new PromotionShownListener(this));
        } else {
          setDrBoostPromVisible(false);
        }

        break;
      // While cleaning, the result panel and Done button are hidden and the optimize button stays
      // visible but disabled with the optimizing label.
      case CLEANNING:
        imageviewTranslucence.setVisibility(View.GONE);
        layoutResult.setVisibility(View.GONE);
        buttonDone.setVisibility(View.GONE);
        buttonDone.setEnabled(false);

        buttonOptimize.setTextColor(getResources().getColor(
            R.color.optimizer_common_text_disable_color));
        buttonOptimize.setVisibility(View.VISIBLE);
        buttonOptimize.setEnabled(false);
        buttonOptimize.setText(R.string.optimizing);
        textviewInfo.setVisibility(View.INVISIBLE);
        break;
      // The push-up animation runs only if the result panel is on screen. AnimationEndListener
      // receives its callbacks, and the translucent overlay fades out either way.
      case RESCAN:
        Animation.AnimationListener animListener = new AnimationEndListener(this);
        Animation pushUp =
            AnimationUtils.loadAnimation(this.appContext,
                R.anim.push_up_out);
        pushUp.setAnimationListener(animListener);
        if (layoutResult.isShown()) {
          layoutResult.startAnimation(pushUp);
        }
        imageviewTranslucence.startAnimation(AnimationUtils.loadAnimation(
            this.appContext, R.anim.alpha_out));
        break;
      case SCANNING:
        break;
      // The optimize button remains visible but disabled and smaller, with the already-optimized
      // label.
      case UN_OPTIMIZEABLE:
        imageviewTranslucence.setVisibility(View.GONE);
        layoutResult.setVisibility(View.GONE);
        buttonDone.setVisibility(View.GONE);
        buttonDone.setEnabled(false);

        buttonOptimize.setTextColor(getResources().getColor(
            R.color.optimizer_common_text_disable_color));
        buttonOptimize.setVisibility(View.VISIBLE);
        buttonOptimize.setEnabled(false);
        buttonOptimize.setTextSize(12);
        buttonOptimize.setText(R.string.already_optimized);
        break;
      case WAITING:
        break;
      default:
        break;
    }
  }

  /**
   * Always stores the seconds first, even on early return, so refreshInfo can show them later.
   * Nothing is drawn when a finished result or a full battery owns the info line.
   */
  final void showDischargeInfo(long dischargeSeconds) {
    this.dischargeTime = dischargeSeconds;
    if (getStatus() == BatteryState.FINISHED_CLEAN
        || this.fullCharged) {
      return;
    }
    // At a level of 9 or below, the low battery message uses whole minutes only. For example, 1000
    // seconds gives 16.
    if (batteryLevel <= 9) {
      int minutes = (int) (dischargeSeconds / 60);
      textviewInfo.setText(getString(R.string.battery_low_battery_info
          , minutes));
    } else {
      StringBuilder timeBuilder = new StringBuilder(20);
      Map unitMap = toHoursMinutes(dischargeSeconds);
      int hours = (int) ((Integer) unitMap.get("hours"));
      // Caps the display at 999 hours so very large estimates stay short.
      if (hours > 999) hours = 999;
      int minutes = (int) ((Integer) unitMap.get("minutes"));
      String hour = getString(R.string.short_hours);
      String hour1 = getString(R.string.short_hour);
      String minute = getString(R.string.short_mins);
      String minute1 = getString(R.string.short_min);
      // Counts above 1 take the plural unit string, while 0 and 1 take the singular. For example,
      // 7260 seconds gives "2", the plural hours unit, "1" and the singular minute unit.
      if (hours > 1) {
        timeBuilder.append(hours).append(" ").append(hour).append(" ");
      } else {
        timeBuilder.append(hours).append(" ").append(hour1).append(" ");
      }
      if (minutes > 1) {
        timeBuilder.append(minutes).append(" ").append(minute);
      } else {
        timeBuilder.append(minutes).append(" ").append(minute1);
      }
      String source = timeBuilder.toString();
      SpannableString style = new SpannableString(source);
      if (hours > 1) {
        AbsoluteSizeSpan span = new AbsoluteSizeSpan(12, true);
        style.setSpan(span, source.indexOf(hour),
            source.indexOf(hour) + hour.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      } else {
        AbsoluteSizeSpan span = new AbsoluteSizeSpan(12, true);
        style.setSpan(span, source.indexOf(hour1),
            source.indexOf(hour1) + hour1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      }
      if (minutes > 1) {
        AbsoluteSizeSpan span = new AbsoluteSizeSpan(12, true);
        style.setSpan(span, source.indexOf(minute),
            source.indexOf(minute) + minute.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

      } else {
        AbsoluteSizeSpan span = new AbsoluteSizeSpan(12, true);
        style.setSpan(span, source.indexOf(minute1),
            source.indexOf(minute1) + minute1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      }
      // The plain joined string is formatted into the not-charging message.
      textviewInfo.setText(getString(R.string.battery_not_charging_info,
          source));
    }
  }

  /**
   * Stores the seconds and writes text unless a finished result or a full battery owns the info
   * line. Whole minutes above 1 use the plural string. For example, 90 seconds gives 1, which uses
   * the singular string.
   */
  private void showChargingInfo(long chargeSeconds) {
    this.chargeTime = chargeSeconds;
    if (this.getStatus() != BatteryState.FINISHED_CLEAN && !this.fullCharged) {
      int minutes = (int) (chargeSeconds / 60);
      if (minutes > 1) {
        textviewInfo.setText(getString(R.string.battery_charging_info_complex,
            minutes));
      } else {
        textviewInfo.setText(getString(R.string.battery_charging_info_singular,
            minutes));
      }
    }
  }

  /**
   * Draws the info line again from the cached flags and durations in priority order: full, then
   * charging, then discharging.
   */
  final void refreshInfo() {
    if (fullCharged) {
      showFullChargedInfo();
    } else if (charging) {
      imageviewCharge.setVisibility(View.VISIBLE);
      showChargingInfo(chargeTime);
    } else {
      imageviewCharge.setVisibility(View.GONE);
      showDischargeInfo(dischargeTime);
    }
  }

  private void showFullChargedInfo() {
    textviewInfo.setText(R.string.battery_full_charged_info);
  }

  /**
   * Takes a battery status snapshot, updates the level, the charge flags and the info line, then
   * reports to the status listener whether the tab needs attention.
   */
  private void applyBatteryStatus(
      com.pelsavio.optimizer.batterystatus.business.BatteryStatus status) {
    this.batteryLevel = status.getLevel();
    // The first status seen while this tab is active and WAITING starts a scan. Otherwise only the
    // circle is moved to the new level.
    if (this.isActiveFragment() && this.getStatus() == BatteryState.WAITING) {
      scan();
    } else {
      imageviewBatteryCircle.setProgress(batteryLevel);
    }
    // Counts as full only while plugged in. A FULL status with nothing plugged in is not CHARGING,
    // so it takes the discharge branch below.
    if (BatteryManager.BATTERY_STATUS_FULL == status.getStatus()
        && status.getPlugged() != 0) {
      showFullChargedInfo();
      imageviewCharge.setVisibility(View.VISIBLE);
      this.fullCharged = true;
    } else {
      this.fullCharged = false;
      if (status.getStatus() == BatteryManager.BATTERY_STATUS_CHARGING) {
        imageviewCharge.setVisibility(View.VISIBLE);
        // Uses the cached chargeTime, since the status snapshot supplies only level, status and
        // plug state here.
        showChargingInfo(chargeTime);
        this.charging = true;
      } else {
        imageviewCharge.setVisibility(View.GONE);
        showDischargeInfo(dischargeTime);
        this.charging = false;
      }
    }
    // Raises the flag only when the level is at or below 9, this tab is not active and the
    // charging flag is false. Every other case reports false.
    if (this.batteryLevel <= 9 && !this.isActiveFragment() && !this.charging) {
      notifyStatusListener(this.getFragmentType(), true);
    } else {
      notifyStatusListener(this.getFragmentType(), false);
    }
  }

  /**
   * Does nothing unless the fragment is added, resumed, attached and not being removed, because
   * promotion callbacks can arrive late. Showing needs FINISHED_CLEAN; hiding always applies.
   */
  private void setDrBoostPromVisible(boolean visible) {
    if (!isAdded() || !isResumed() || isDetached() || isRemoving()) {
      return;
    }
    if (visible) {
      if (getStatus() == BatteryState.FINISHED_CLEAN) {
        divSubImage.setVisibility(View.VISIBLE);
        headerDrBoostPromView.setVisibility(View.VISIBLE);
      }
    } else {
      divSubImage.setVisibility(View.GONE);
      headerDrBoostPromView.setVisibility(View.GONE);
    }
  }

  /**
   * Builds the alert view with a checkbox and passes the checkbox to both button listeners, so
   * each can read its state when clicked. Title and body text come from DropShadowUtils.
   */
  final void showJafAlertDialog() {
    LayoutInflater factory = LayoutInflater.from(getActivity());
    final View jafAlertView =
        factory.inflate(R.layout.optimizer_jaf_alert_layout, null);
    final CheckBox chkIgnore =
        (CheckBox) jafAlertView
            .findViewById(R.id.checkbox_ignore_jaf_alert);
    TextView jafAlertTitle = (TextView) jafAlertView
        .findViewById(R.id.tv_jaf_alrt_title);
    jafAlertTitle.setText(com.pelsavio.optimizer.util.DropShadowUtils.getInstance(appContext).getJafAlertText());
    AlertDialog dialog =
        new AlertDialog.Builder(getActivity()).setView(
            jafAlertView)
            .setTitle(com.pelsavio.optimizer.util.DropShadowUtils.getInstance(appContext).getJafAlertTitle())
            .setPositiveButton(R.string.enable, new EnableClickListener(this, chkIgnore))
            .setNegativeButton(R.string.cancel, new CancelClickListener(this, chkIgnore))
            .setOnCancelListener(new DialogCancelListener(this))
            .create();
    dialog.show();
  }

  /**
   * Dismisses and clears the field only if the dialog is showing. An exception during dismiss is
   * printed and leaves the field set.
   */
  final void dismissProgressDialog() {
    if (progressDialog != null && progressDialog.isShowing()) {
      try {
        progressDialog.dismiss();
        progressDialog = null;
      } catch (Exception e) {
        if (e != null) e.printStackTrace();
      }
    }
  }

  /**
   * Picks InputAKActivity when AntiSpamSettings.isCessp() is true, otherwise ExtendProtection, and
   * starts it from the host activity.
   */
  final void openProtectionSettings() {
    final Intent intent;
    if (AntiSpamSettings.isCessp()) {
      intent = new Intent(getActivity(), InputAKActivity.class);
    } else {
      intent = new Intent(getActivity(), ExtendProtection.class);
    }
    getActivity().startActivity(intent);
  }

  /**
   * With the feature enabled, the expired label is hidden. Otherwise the label shows the expired
   * text that matches isCessp(). For the smart power saver, the switch is also turned off and
   * locked.
   */
  private void refreshPremiumState() {
    if (FeatureChecker.isFeatureEnabled(appContext,
            FeatureType.OPTIMIZER_JUST_A_PHONE)) {
      textivewJafExpired.setVisibility(View.GONE);
    } else {
      textivewJafExpired.setText(AntiSpamSettings.isCessp() ? R.string.premium_expired4cessp
          : R.string.premium_expired);
      textivewJafExpired.setVisibility(View.VISIBLE);
    }
    if (FeatureChecker.isFeatureEnabled(appContext,
            FeatureType.OPTIMIZER_SMART_POWER_SAVER)) {
      textivewSmartPowerExpired.setVisibility(View.GONE);
      switcherSmartPowerSaver.setCanChange(true);
    } else {
      textivewSmartPowerExpired
          .setText(!AntiSpamSettings.isCessp() ? R.string.premium_expired
              : R.string.premium_expired4cessp);
      textivewSmartPowerExpired.setVisibility(View.VISIBLE);
      switcherSmartPowerSaver.setEnable(false);
      switcherSmartPowerSaver.setCanChange(false);
    }
  }

  private void updatePermissionBar() {
    // The banner appears only above API level M (not on M itself) and only when PermissionUtil
    // reports the permission missing. The overlay view then covers the controls.
    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M
          && !PermissionUtil.hasPermission(
            getActivity())) {
      permAlertBar.setVisibility(View.VISIBLE);
      // Uses setClickable rather than setEnabled, so the enabled state set by updateViewsForState
      // is left alone.
      buttonOptimize.setClickable(false);
      buttonOptimize
          .setTextColor(getResources().getColor(R.color.optimizer_common_text_disable_color));
      permTranslucenceView.setVisibility(View.VISIBLE);
    } else {
      permAlertBar.setVisibility(View.GONE);
      buttonOptimize.setClickable(true);
      buttonOptimize.setTextColor(getResources().getColor(R.color.optimizer_common_text_color));
      permTranslucenceView.setVisibility(View.GONE);
    }
  }

  private void updatePremiumIcons() {
    // Both premium badges are hidden when the license type is 1 or isCessp() is true; otherwise
    // both are shown.
    if (AntiSpamSettings
        .getLicenseType() == 1 || AntiSpamSettings.isCessp()) {
      imgePremiumJaf.setVisibility(View.INVISIBLE);
      imgePremiumAuto.setVisibility(View.INVISIBLE);
    } else {
      imgePremiumJaf.setVisibility(View.VISIBLE);
      imgePremiumAuto.setVisibility(View.VISIBLE);
    }
  }


  /**
   * Reads both labels from the DropShadowUtils instance, so the text views must be bound before
   * this is called.
   */
  private void updateAutoJafTexts() {
    textJustAPhone.setText(com.pelsavio.optimizer.util.DropShadowUtils.getInstance(appContext).getJustAPhoneText());
    textAutoJaf.setText(com.pelsavio.optimizer.util.DropShadowUtils.getInstance(appContext).getAutoJafText());
  }
}
