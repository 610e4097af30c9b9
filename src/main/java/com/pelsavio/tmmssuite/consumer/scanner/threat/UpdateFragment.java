/*
 * Fragment screen that shows the scan engine's pattern version and last update time, starts or
 * cancels a manual pattern update, and edits the auto-update, auto-scan and Wi-Fi-only settings
 * stored in AntiMalwareSettings. Setup runs in onActivityCreated, which stores the application
 * context and then wires every view in initViews. Update progress comes back two ways:
 * UpdateCallback gets results through the UpdateHandler that onResume hands to the UpdateManager
 * singleton, and updateReceiver gets the "update_suc" broadcast between onStart and onStop. Both
 * paths end in hideUpdateProgress, which flips the shared static updating flag back to false.
 */
package com.pelsavio.tmmssuite.consumer.scanner.threat;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.pelsavio.tmmspersonal.R;
import com.pelsavio.tmmssuite.antimalware.ScanEngine;
import com.pelsavio.tmmssuite.antimalware.settings.AntiMalwareSettings;
import com.pelsavio.tmmssuite.antimalware.db.LogDatabase;
import com.pelsavio.tmmssuite.antimalware.log.UpdateStats;
import com.pelsavio.tmmssuite.antimalware.ui.UpdateNotifier;
import com.pelsavio.tmmssuite.antimalware.update.UpdateHandler;
import com.pelsavio.tmmssuite.antimalware.update.UpdateListener;
import com.pelsavio.socialprivacyscanner.update.UpdateManager;
import com.pelsavio.tmmssuite.antimalware.update.UpdatePatternService;
import com.pelsavio.tmmssuite.consumer.antispam.TimeFormatter;
import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.status.AppStatus;
import com.pelsavio.tmmssuite.service.NetworkJobManager;
import com.pelsavio.tmmssuite.tracker.Tracker;
import com.pelsavio.tmmssuite.util.CheckBoxLayoutHelper;
import com.pelsavio.tmmssuite.util.LogTags;

import java.util.Date;

public class UpdateFragment extends SherlockFragment {

    /**
     * Log tag taken from this class and passed to every Logger call in the fragment.
     */
    private static final String tag = LogTags.forClass(UpdateFragment.class);
    private CheckBox autoUpdateCheckBox = null;
    private RelativeLayout autoUpdateLayout = null;
    private TextView updateDescText = null;
    private CheckBox autoScanCheckBox = null;
    private RelativeLayout autoScanLayout = null;
    private TextView autoScanText = null;
    private RelativeLayout scheduleLayout = null;
    private TextView scheduleIntervalText = null;
    private TextView patternVersionText = null;
    private TextView latestUpdateText = null;
    private View scheduleDivider = null;
    private LinearLayout wifiOnlyLayout = null;
    /**
     * Static, so it is shared across instances; showUpdateProgress sets it, and hideUpdateProgress
     * and onDestroy clear it.
     */
    public static boolean updating = false;
    private ProgressBar progressBar = null;
    private LinearLayout lastUpdateLayout = null;
    private Button cancelButton = null;
    private Button updateButton = null;
    private CheckBox wifiOnlyCheckBox = null;
    private TextView wifiOnlyText = null;
    /**
     * Last value read from UpdatePatternService.getScheduleIntervalDays(); the switches map only
     * 1, 7 and 30 to text.
     */
    private int updateInterval = 0;
    private Context appContext = null;
    /**
     * Pattern version written to UpdateStats after an update; it is refreshed on a button click
     * and on a result code of 0, and stays null until one of those sets it.
     */
    private String patternVersion = null;
    private Date lastUpdateDate = null;
    /**
     * Built when the fragment is constructed, so it already exists when the button starts an
     * update and when onResume passes it to UpdateManager; onDestroy clears its queued messages.
     */
    private Handler updateHandler = new UpdateHandler(new UpdateCallback());

    /**
     * Receives update lifecycle events through updateHandler and turns them into UI changes,
     * dialogs, a log entry and UpdateStats fields.
     */
    class UpdateCallback implements UpdateListener {

        /**
         * Left empty because the button handler already calls showUpdateProgress when startUpdate
         * returns true.
         */
        @Override
        public void onUpdateStart() {
        }

        /**
         * A running scan blocks the update, so the progress UI is reset before the scan-conflict
         * dialog is launched.
         */
        @Override
        public void onScanConflict() {
            Logger.error(tag, "Scan is running when we want to start update, quit this schedule");
            hideUpdateProgress();
            showScanConflictDialog();
        }

        /**
         * Records the time of every finished attempt, whatever the result; only a code of 0
         * re-reads the version from ScanEngine, so any other code records the version held before
         * the attempt.
         */
        @Override
        public void onUpdateFinished(int retCode) {
            hideUpdateProgress();
            lastUpdateDate = new Date();
            Logger.info(tag, "retCode = " + retCode);
            if (retCode == 0) {
                Logger.info(tag, "Update successful!");
                patternVersion = ScanEngine.getPatternVersion();
                Logger.info(tag, "VSAPI patternVersion = " + patternVersion);
            } else if (retCode == 1) {
                Logger.info(tag, "NO_UPDATE_NEEDED");
                UpdateNotifier.show(appContext);
            } else if (retCode == 3) {
                UpdateNotifier.show(appContext);
            } else if (retCode == 7) {
                Logger.info(tag, "NETWORK_ERROR");
            } else if (retCode == 5) {
                Logger.info(tag, "UPDATE_NOT_MEMORY");
            }

            // Log type 2 is written both here and to UpdateStats, and both get the same text from
            // getResultDescription for this retCode.
            LogDatabase.addLog(appContext, 2,
                    UpdateManager.getResultDescription(appContext, retCode));

            UpdateStats.setPatternVersion(patternVersion);
            UpdateStats.setUpdateTime(lastUpdateDate);
            UpdateStats.setLogType(2);
            UpdateStats.setResultDescription(UpdateManager.getResultDescription(appContext, retCode));

            // Runs last, after UpdateStats holds the version, time, type and description of this
            // attempt.
            UpdateManager.notifyUpdateFinished(appContext);
        }

        /**
         * Another update is already running, so this request's progress UI is reset and the
         * update-conflict dialog is shown.
         */
        @Override
        public void onUpdateConflict() {
            hideUpdateProgress();
            showUpdateConflictDialog();
        }
    }

    /**
     * Registered only between onStart and onStop. On the "update_suc" broadcast it redraws the
     * version text, opens the result dialog and resets the buttons; any exception is printed, so
     * one failed step does not crash the receiver.
     */
    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                showPatternVersion();
                showUpdateResult();
                hideUpdateProgress();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    /**
     * Only asks the UpdateManager singleton to cancel; the progress UI is reset later, when a
     * callback or the broadcast arrives.
     */
    public static void stopUpdate() {
        UpdateManager.getInstance().cancelUpdate();
    }

    /**
     * Reads the version and last-update time from settings rather than from ScanEngine, so
     * initViews copies the engine version into settings first. It does nothing until initViews has
     * looked up both text views.
     */
    private void showPatternVersion() {
        if (patternVersionText != null
                && latestUpdateText != null) {
            String version = AntiMalwareSettings.getInstance().get(AntiMalwareSettings.PATTERN_VERSION);
            // Kept so the span bounds below can be measured from the end of the combined label.
            int versionLength = version.length();

            SpannableString str = new SpannableString(
                    getResources().getString(R.string.latestversion)
                    + " "
                    + version);

            // Example: a 14-character label, a space and the 8-character version "1.234.00" give
            // strLen 23, so the first span covers 0 to 15 and the second covers 15 to 22.
            int strLen = str.length();
            str.setSpan(new StyleSpan(android.graphics.Typeface.NORMAL), 0,
                    strLen - versionLength, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            str.setSpan(new StyleSpan(android.graphics.Typeface.NORMAL),
                    strLen - versionLength, strLen - 1,
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

            patternVersionText.setText(str);

            // A stored "0" means no update yet and shows the notupdate string. Any other value is
            // parsed as epoch milliseconds, and a non-numeric value makes Long.parseLong throw
            // NumberFormatException.
            String latestUpdate = AntiMalwareSettings.getInstance().get(AntiMalwareSettings.LAST_UPDATE_TIME)
                    .equalsIgnoreCase("0") ?
                    getActivity().getString(R.string.notupdate)
                    : TimeFormatter.formatDate(appContext, new Date(Long.parseLong(
                            AntiMalwareSettings.getInstance().get(AntiMalwareSettings.LAST_UPDATE_TIME))));
            String allText = getActivity().getString(R.string.latest_update)
                    + " "
                    + latestUpdate;
            latestUpdateText.setText(allText);
        }

    }

    /**
     * Views are found through the activity, so this must run after the fragment's layout is
     * attached, which is why onActivityCreated calls it. Each checkbox gets its initial state
     * before its listener is set, so loading stored values does not write settings or send
     * tracking events.
     */
    private void initViews() {
        updateButton = (Button) getActivity().findViewById(R.id.btn_do_update);
        cancelButton = (Button) getActivity()
                .findViewById(R.id.btn_do_update_cancel);
        // Starts in the idle state: the cancel button and progress bar are hidden until
        // showUpdateProgress runs.
        cancelButton.setVisibility(View.GONE);

        patternVersionText = (TextView) getActivity()
                .findViewById(R.id.patternversion);
        latestUpdateText = (TextView) getActivity()
                .findViewById(R.id.tv_latest_update_date);
        autoUpdateCheckBox = (CheckBox) getActivity().findViewById(
                R.id.cb_autoupdate);
        autoUpdateLayout = (RelativeLayout) getActivity().findViewById(
                R.id.ly_autoupdate);
        updateDescText = (TextView) getActivity().findViewById(
                R.id.tv_update_desc);
        scheduleLayout = (RelativeLayout) getActivity().findViewById(
                R.id.rl_schedule_update);
        scheduleIntervalText = (TextView) getActivity().findViewById(
                R.id.tv_schedule_update_interval);
        scheduleDivider = getActivity().findViewById(R.id.schedule_update_divider);
        progressBar = (ProgressBar) getActivity()
                .findViewById(R.id.pb_updating);
        progressBar.setVisibility(View.GONE);
        lastUpdateLayout = (LinearLayout) getActivity()
                .findViewById(R.id.ll_last_update_time);
        wifiOnlyLayout = (LinearLayout) getActivity().findViewById(R.id.ll_wifi_only);
        wifiOnlyCheckBox = (CheckBox) getActivity().findViewById(
                R.id.cb_only_wifi);
        wifiOnlyText = (TextView) getActivity().findViewById(R.id.tv_only_wifi_desc);

        autoScanCheckBox = (CheckBox) getActivity().findViewById(
                R.id.cb_autoscan);
        autoScanLayout = (RelativeLayout) getActivity().findViewById(
                R.id.ly_autoscan);
        autoScanText = (TextView) getActivity().findViewById(R.id.tv_autoscan_text_des);

        // Copies the engine's current version into settings so showPatternVersion shows it; a null
        // engine version leaves the stored value untouched.
        if (ScanEngine.getPatternVersion() != null) {
            AntiMalwareSettings.getInstance().set(AntiMalwareSettings.PATTERN_VERSION,
                    ScanEngine.getPatternVersion());
        }
        showPatternVersion();

        // The Wi-Fi-only row is only visible while auto-update is on, matching what the
        // auto-update listener does on each toggle.
        if (AntiMalwareSettings.getInstance().get(AntiMalwareSettings.AUTO_UPDATE)) {
            wifiOnlyLayout.setVisibility(View.VISIBLE);
        } else {
            wifiOnlyLayout.setVisibility(View.GONE);
        }

        autoUpdateCheckBox.setChecked(AntiMalwareSettings.getInstance().get(AntiMalwareSettings.AUTO_UPDATE));
        CheckBoxLayoutHelper autoUpdateViewHelper = new CheckBoxLayoutHelper(
                autoUpdateLayout, autoUpdateCheckBox);
        autoUpdateViewHelper.attach();
        autoUpdateCheckBox
                .setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                            boolean isChecked) {
                        // The new state is saved before the UI changes, and the schedule row, its
                        // divider and the Wi-Fi-only row are shown or hidden together.
                        AntiMalwareSettings
                                .getInstance().set(AntiMalwareSettings.AUTO_UPDATE,
                                        isChecked);

                        if (isChecked) {
                            updateDescText.setText(R.string.update_desc_text);
                            scheduleLayout.setVisibility(View.VISIBLE);
                            scheduleDivider.setVisibility(View.VISIBLE);
                            wifiOnlyLayout.setVisibility(View.VISIBLE);
                        } else {
                            updateDescText.setText(R.string.disabled);
                            scheduleLayout.setVisibility(View.GONE);
                            scheduleDivider.setVisibility(View.GONE);
                            wifiOnlyLayout.setVisibility(View.GONE);
                        }

                        // The tracked event names the new state and uses the hosting activity's
                        // simple class name as the screen label.
                        String event = isChecked ?
                                "AutoUpdate_ChangedTo_Enabled" : "AutoUpdate_ChangedTo_Disabled";
                        Tracker.track(appContext,
                                Tracker.UPDATE_CATEGORY,
                                getActivity().getClass().getSimpleName(),
                                event,
                                1);
                    }
                });
        // Sets the description and schedule-row visibility at startup to match the stored setting,
        // since setChecked ran before the listener existed.
        if (AntiMalwareSettings.getInstance().get(AntiMalwareSettings.AUTO_UPDATE)) {
            updateDescText.setText(R.string.update_desc_text);
            scheduleLayout.setVisibility(View.VISIBLE);
            scheduleDivider.setVisibility(View.VISIBLE);
        } else {
            updateDescText.setText(R.string.disabled);
            scheduleLayout.setVisibility(View.GONE);
            scheduleDivider.setVisibility(View.GONE);
        }

        // Asks the hosting activity to show dialog 10111; the cast assumes the host is a
        // ThreatScannerMain.
        scheduleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ThreatScannerMain) getSherlockActivity())
                        .showDialogById(10111);
            }
        });

        // Example: a schedule of 7 days shows interval_2. A value other than 1, 7 or 30 falls to
        // default and leaves the layout's text as it is.
        updateInterval = UpdatePatternService.getScheduleIntervalDays();
        switch (updateInterval) {

            case 1:
                scheduleIntervalText.setText(getString(R.string.interval_1));
                break;
            case 7:
                scheduleIntervalText.setText(getString(R.string.interval_2));
                break;
            case 30:
                scheduleIntervalText.setText(getString(R.string.interval_3));
                break;
            default:
                break;

        }

        autoScanCheckBox.setChecked(AntiMalwareSettings.getInstance().get(
                AntiMalwareSettings.AUTO_SCAN));
        CheckBoxLayoutHelper autoScanViewHelper = new CheckBoxLayoutHelper(
                autoScanLayout, autoScanCheckBox);
        autoScanViewHelper.attach();
        autoScanCheckBox
                .setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                            boolean isChecked) {
                        // Saves the auto-scan flag and switches its description between
                        // autoscan_text and disabled.
                        AntiMalwareSettings.getInstance().set(
                                AntiMalwareSettings.AUTO_SCAN,
                                isChecked);
                        autoScanText
                                .setText(isChecked ?
                                        R.string.autoscan_text
                                        : R.string.disabled);
                        String event = isChecked ? "AutoScan_ChangedTo_Enabled"
                                : "AutoScan_ChangedTo_Disabled";
                        Tracker.track(appContext,
                                Tracker.UPDATE_CATEGORY,
                                getActivity().getClass().getSimpleName(),
                                event, 1);
                    }
                });
        // Startup text for auto-scan, set from the stored flag because setChecked ran before the
        // listener.
        autoScanText.setText(AntiMalwareSettings.getInstance().get(
                AntiMalwareSettings.AUTO_SCAN) ?
                R.string.autoscan_text : R.string.disabled);

        wifiOnlyCheckBox.setChecked(AntiMalwareSettings.getInstance().get(
                AntiMalwareSettings.WIFI_ONLY));
        CheckBoxLayoutHelper wifiOnlyViewHelper = new CheckBoxLayoutHelper(
                wifiOnlyLayout, wifiOnlyCheckBox);
        wifiOnlyViewHelper.attach();
        wifiOnlyCheckBox
                .setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                            boolean isChecked) {
                        // Saves the Wi-Fi-only flag and switches its description between
                        // only_wifi_desc and disabled.
                        AntiMalwareSettings.getInstance().set(
                                AntiMalwareSettings.WIFI_ONLY,
                                isChecked);
                        wifiOnlyText
                                .setText(isChecked ?
                                        R.string.only_wifi_desc
                                        : R.string.disabled);
                        String event = isChecked ? "WifiOnly_ChangedTo_Enabled"
                                : "WifiOnly_ChangedTo_Disabled";
                        Tracker.track(appContext,
                                Tracker.UPDATE_CATEGORY,
                                getActivity().getClass().getSimpleName(),
                                event, 1);
                    }
                });
        // Startup text for Wi-Fi-only, taken from the stored flag in the same way.
        wifiOnlyText.setText(AntiMalwareSettings.getInstance().get(
                AntiMalwareSettings.WIFI_ONLY) ?
                R.string.only_wifi_desc : R.string.disabled);

        // Tracks the cancel and then calls stopUpdate; the buttons change back only when the
        // update reports back.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.info(tag, "Update click cancel");
                Tracker.track(appContext, Tracker.UPDATE_CATEGORY, getActivity().getClass()
                        .getSimpleName(), "CancelUpdate", 1);
                stopUpdate();
            }
        });
        // Checks run in order: a running scan shows the conflict dialog, an update already running
        // in UpdatePatternService only shows progress, and otherwise a new manual update starts.
        // Progress is shown only if startUpdate returns true.
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.info(tag, "click update button");
                Tracker.track(appContext, Tracker.UPDATE_CATEGORY, getActivity().getClass()
                        .getSimpleName(), "DoUpdate", 1);
                if (AppStatus.isScanning()) {
                    Logger.debug(tag, "scanning is ongoing, don't update");
                    showScanConflictDialog();
                } else {
                    if (UpdatePatternService.updating) {
                        Logger.info(tag, "Shown schedule update activity!");
                        showUpdateProgress();
                    } else {
                        Logger.info(tag, "Shown manually update activity!");
                        // Keeps the pre-update version so a failed update still records a version
                        // in UpdateStats.
                        if (ScanEngine.getPatternVersion() != null) {
                            patternVersion = ScanEngine.getPatternVersion();
                        }
                        if (UpdateManager.getInstance().startUpdate(appContext, updateHandler, false)) {
                            showUpdateProgress();
                        }
                    }
                }

            }
        });

        // When isEOS() is true every setting control is locked and masked; otherwise the same
        // controls are unlocked.
        NetworkJobManager networkJobManager = NetworkJobManager.getInstance(appContext);
        if (networkJobManager.isEOS()) {
            disableControls();
        } else {
            enableControls();
        }
    }

    /**
     * Makes the update button, the three settings rows and the schedule row unclickable and covers
     * each row's FrameLayout with img_disable_mask. The cancel button is not touched here.
     */
    private void disableControls() {
        updateButton.setClickable(false);

        autoUpdateCheckBox.setClickable(false);
        autoUpdateLayout.setClickable(false);
        FrameLayout autoUpdateFrameLayout = (FrameLayout) getActivity()
                .findViewById(R.id.fl_autoupdate);
        autoUpdateFrameLayout.setForeground(getResources().
                getDrawable(R.drawable.img_disable_mask));

        wifiOnlyCheckBox.setClickable(false);
        wifiOnlyLayout.setClickable(false);
        FrameLayout wifiOnlyFrameLayout = (FrameLayout) getActivity()
                .findViewById(R.id.fl_wifionly);
        wifiOnlyFrameLayout.setForeground(getResources().
                getDrawable(R.drawable.img_disable_mask));

        autoScanCheckBox.setClickable(false);
        autoScanLayout.setClickable(false);
        FrameLayout autoScanFrameLayout = (FrameLayout) getActivity()
                .findViewById(R.id.fl_autoscan);
        autoScanFrameLayout.setForeground(getResources().
                getDrawable(R.drawable.img_disable_mask));

        scheduleLayout.setClickable(false);
        FrameLayout scheduleFrameLayout = (FrameLayout) getActivity()
                .findViewById(R.id.fl_schedule_update);
        scheduleFrameLayout.setForeground(getResources().
                getDrawable(R.drawable.img_disable_mask));
    }

    /**
     * Reverses disableControls: the same controls become clickable again and each mask foreground
     * is cleared to null.
     */
    private void enableControls() {
        updateButton.setClickable(true);

        autoUpdateCheckBox.setClickable(true);
        autoUpdateLayout.setClickable(true);
        FrameLayout autoUpdateFrameLayout = (FrameLayout) getActivity()
                .findViewById(R.id.fl_autoupdate);
        autoUpdateFrameLayout.setForeground(null);

        wifiOnlyCheckBox.setClickable(true);
        wifiOnlyLayout.setClickable(true);
        FrameLayout wifiOnlyFrameLayout = (FrameLayout) getActivity()
                .findViewById(R.id.fl_wifionly);
        wifiOnlyFrameLayout.setForeground(null);

        autoScanCheckBox.setClickable(true);
        autoScanLayout.setClickable(true);
        FrameLayout autoScanFrameLayout = (FrameLayout) getActivity()
                .findViewById(R.id.fl_autoscan);
        autoScanFrameLayout.setForeground(null);

        scheduleLayout.setClickable(true);
        FrameLayout scheduleFrameLayout = (FrameLayout) getActivity()
                .findViewById(R.id.fl_schedule_update);
        scheduleFrameLayout.setForeground(null);
    }

    /**
     * Swaps the update button for the cancel button and replaces the last-update row with an
     * indeterminate bar. Each button's clickable state follows its visibility, so a hidden button
     * cannot be triggered.
     */
    private void showUpdateProgress() {
        updating = true;
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setIndeterminate(true);
        lastUpdateLayout.setVisibility(View.GONE);
        cancelButton.setVisibility(View.VISIBLE);
        cancelButton.setClickable(true);
        updateButton.setVisibility(View.GONE);
        updateButton.setClickable(false);
    }

    /**
     * Mirror of showUpdateProgress. It is called on every finish, conflict, broadcast and
     * non-updating resume, so calling it while already idle only repeats the same settings.
     */
    private void hideUpdateProgress() {
        updating = false;
        cancelButton.setVisibility(View.GONE);
        cancelButton.setClickable(false);
        updateButton.setVisibility(View.VISIBLE);
        updateButton.setClickable(true);
        progressBar.setVisibility(View.GONE);
        lastUpdateLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Opens ConflictDialog by class name in this package with conflict type 1, the type used for a
     * scan conflict.
     */
    private void showScanConflictDialog() {
        Intent intent = new Intent();
        intent.setClassName(appContext.getPackageName(),
                "com.pelsavio.tmmssuite.antimalware.scan.ConflictDialog");
        intent.putExtra("Au_Scan_Conflict_Type", 1);
        startActivity(intent);
    }

    /**
     * Same dialog as for a scan conflict, with conflict type 4 for an update conflict.
     */
    private void showUpdateConflictDialog() {
        Intent intent = new Intent();
        intent.setClassName(appContext.getPackageName(),
                "com.pelsavio.tmmssuite.antimalware.scan.ConflictDialog");
        intent.putExtra("Au_Scan_Conflict_Type", 4);
        startActivity(intent);
    }

    /**
     * Passes UpdateStats.lastResult under the "logresult" extra to UpdateResultDialog.
     */
    private void showUpdateResult() {
        Intent intent = new Intent();
        intent.putExtra("logresult",
                UpdateStats.lastResult);
        intent.setClass(appContext, UpdateResultDialog.class);
        startActivity(intent);
    }

    /**
     * Public entry for redrawing the schedule text after the interval changes. The isAdded and
     * not-detached check keeps getString from running while the fragment has no activity.
     */
    public void refreshUpdateInterval() {
        if (isAdded() && !isDetached()) {
            updateInterval = UpdatePatternService.getScheduleIntervalDays();
            // Same mapping as in initViews: 1, 7 and 30 days choose interval_1, interval_2 and
            // interval_3, and any other value leaves the text unchanged.
            switch (updateInterval) {

                case 1:
                    scheduleIntervalText.setText(getString(R.string.interval_1));
                    break;
                case 7:
                    scheduleIntervalText.setText(getString(R.string.interval_2));
                    break;
                case 30:
                    scheduleIntervalText.setText(getString(R.string.interval_3));
                    break;
                default:
                    break;

            }

        }
    }

    @Override
    @SuppressLint("ParserError")
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Logger.info(tag, "onActivityCreated");

        // The application context is stored before initViews, because the listeners, receivers and
        // UpdateManager calls all use appContext.
        appContext = getActivity().getApplicationContext();
        initViews();

        // Auto-start goes through performClick, so it passes the same scan and running-update
        // checks as a tap and records the same "DoUpdate" event.
        if (ThreatScannerMain.startUpdateOnCreate) {
            updateButton.performClick();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance is kept across configuration changes, so the fields and updateHandler
        // survive while onActivityCreated rebuilds the views.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // Inflated without attaching, because the fragment manager adds the returned view to the
        // container.
        View v = inflater.inflate(R.layout.threat_update, container,
                false);
        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Logger.info(tag, "onDestroy");
        // Clears the shared flag and releases the manager before queued handler messages are
        // dropped, so no stale callback touches the destroyed views.
        updating = false;
        UpdateManager.getInstance().release();

        if (updateHandler != null) {
            updateHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.info(tag, "onResume");
        // Re-attaches this fragment's handler each time it becomes visible, then sets the progress
        // UI from the manager's real state rather than from the static flag.
        UpdateManager.getInstance().setHandler(updateHandler);
        showPatternVersion();
        if (UpdateManager.getInstance().isUpdating()) {

            Logger.info(tag, "update update is ongoing, show progressbar!");
            showUpdateProgress();
        } else {
            hideUpdateProgress();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Nothing extra is saved; because the instance is retained, the fields carry the state.
        super.onSaveInstanceState(outState);

    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered in onStart and unregistered in onStop, so the two calls stay paired and the
        // receiver only acts while the fragment is started.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.pelsavio.tmmssuite.update_suc");
        getActivity().registerReceiver(updateReceiver, filter);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Must match the registration in onStart; unregistering a receiver that is not registered
        // throws IllegalArgumentException.
        getActivity().unregisterReceiver(updateReceiver);
    }

}
