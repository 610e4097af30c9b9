/*
 * Settings screen for the auto-activation options and module switches of the active mode
 * controller. onCreate binds the views and gives each checkbox and each row its own debounced
 * click listener. onResume reads the stored values through a ScanUsageRepository over the active
 * PhoneOnlyController's settings store and puts them into the checkboxes and summary texts.
 * onCreateDialog builds a threshold list dialog (id 0) and a start/end time-picker dialog (id 1)
 * from the fields onResume filled; formatTimeRange also writes the hour and minute fields that the
 * pickers start from, so it has to run before dialog 1 is first created.
 */
package com.pelsavio.optimizer.ui;

import app.dialog.DialogClickListener;

import app.tutorial.step.ScanUsageRepository;

import app.debug.JafCheckBoxClickListener;
import app.debug.JafSecondCheckBoxClickListener;
import app.debug.JafCheckBoxProxyClickListener;
import app.debug.AdvancedJafMainButtonClick;
import app.debug.AdvancedJafShowDialog1Click;
import app.debug.AdvancedJafShowDialog0Click;
import app.debug.AdvancedJafTimeDialogShowListener;
import app.debug.AdvancedJafCloseClick;
import app.debug.AdvancedJafMobileDataCheckClick;
import app.debug.AdvancedJafWifiCheckClick;
import app.debug.AdvancedJafBluetoothCheckClick;
import app.debug.AdvancedJafStopAppCheckClick;
import app.debug.AdvancedJafMobileDataButtonClick;
import app.debug.AdvancedJafWifiButtonClick;
import app.debug.AdvancedJafBluetoothButtonClick;
import app.debug.AdvancedJafSaveClick;
import app.debug.JafSwitchProxyClickListener;

import app.dialog2.SingleChoiceDialog;
import app.dialog2.DialogBuilder;

import app.dialog.DialogButtonListener;

import app.guide.listener.DebouncedClickListener;

import app.log.Logger2;

import app.security.TelephonyFeature;

import battery.mode.BatteryModeManager;

import app.phoneonly.PhoneOnlyController;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import app.power.ScheduleTime;

import com.pelsavio.tmmssuite.tracker.TrackedActivity;

import java.util.Properties;

public class AdvancedJAFActivity extends TrackedActivity {
    public Button resetButton;
    public Button saveButton;

    public CheckBox turnOff3gCheckBox;
    public CheckBox adaptiveModeCheckBox;
    public CheckBox turnOffBluetoothCheckBox;
    public CheckBox lowPowerCheckBox;

    public RelativeLayout turnOff3gLayout;
    public RelativeLayout adaptiveModeLayout;
    public RelativeLayout turnOffBluetoothLayout;
    public RelativeLayout lowPowerLayout;

    public CheckBox scheduleCheckBox;
    public CheckBox thresholdCheckBox;
    public RelativeLayout scheduleLayout;
    public RelativeLayout thresholdLayout;
    public RelativeLayout startTimeLayout;
    public RelativeLayout endTimeLayout;
    public TextView thresholdText;
    public TextView timeRangeText;
    public TextView scheduleLabel;
    public TextView thresholdLabel;
    public Context appContext;
    /**
     * Copied from settings in onResume and shown in scheduleCheckBox and thresholdCheckBox.
     */
    public boolean autoActivateSchedule;
    public boolean autoActivateThreshold;
    /**
     * Read from ITEM_VALUE_AUTOACTIVATE_THRESHOLD in onResume, defaulting to 10; dialog 0 turns it
     * into a list index, and formatThreshold turns it into the summary text.
     */
    public int threshold;
    /**
     * Starting values for the time pickers, 6:00 to 18:00, until formatTimeRange replaces them
     * with the values from the stored schedule.
     */
    public Integer startHour = 6;

    public Integer startMinute = 0;
    public Integer endHour = 18;
    public Integer endMinute = 0;
    /**
     * Stored schedule ends, read in onResume; formatTimeRange needs both to be set.
     */
    public ScheduleTime startTime;

    public ScheduleTime endTime;

    /**
     * Assigned only when dialog 1 is built, so they are null before that.
     */
    public TimePicker startTimePicker;
    public TimePicker endTimePicker;

    /**
     * Null when no mode controller is active, and then onResume leaves the other fields at their
     * previous values.
     */
    public ScanUsageRepository settings;

    public boolean lowPowerMode;
    public boolean turnOff3gEnabled;
    public boolean turnOffBluetoothEnabled;
    public boolean adaptiveModeEnabled;
    public boolean updating;
    public SingleChoiceDialog timeDialog;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131558755);

        // The title depends on whether the device has telephony; onResume uses the same pair of
        // strings for the subtitle view.
        getSupportActionBar().setTitle(TelephonyFeature.getInstance(getApplicationContext()).hasTelephony ?
                2131888439 : 2131888440);

        appContext = getApplicationContext();

        // First group: the two auto-activation checkboxes, their rows, the start and end time
        // rows, and their texts and labels.
        scheduleCheckBox = (CheckBox) findViewById(2131362130);
        thresholdCheckBox = (CheckBox) findViewById(2131362131);
        scheduleLayout = (RelativeLayout) findViewById(2131363544);
        thresholdLayout = (RelativeLayout) findViewById(2131363545);
        startTimeLayout = (RelativeLayout) findViewById(2131363542);
        endTimeLayout = (RelativeLayout) findViewById(2131363543);
        thresholdText = (TextView) findViewById(2131364231);
        timeRangeText = (TextView) findViewById(2131364229);
        scheduleLabel = (TextView) findViewById(2131364228);
        thresholdLabel = (TextView) findViewById(2131364230);
        // Each checkbox and each row gets a separate listener, and every listener is wrapped in
        // DebouncedClickListener.
        scheduleCheckBox.setOnClickListener(new DebouncedClickListener(new JafCheckBoxClickListener(this)));
        thresholdCheckBox.setOnClickListener(new DebouncedClickListener(new JafSecondCheckBoxClickListener(this)));
        scheduleLayout.setOnClickListener(new DebouncedClickListener(new JafCheckBoxProxyClickListener(this)));
        thresholdLayout.setOnClickListener(new DebouncedClickListener(new AdvancedJafMainButtonClick(this)));
        startTimeLayout.setOnClickListener(new DebouncedClickListener(new AdvancedJafShowDialog1Click(this)));
        endTimeLayout.setOnClickListener(new DebouncedClickListener(new AdvancedJafShowDialog0Click(this)));

        // Second group: four module checkboxes and their rows, wired the same way as the first
        // group.
        turnOff3gCheckBox = (CheckBox) findViewById(2131362129);
        adaptiveModeCheckBox = (CheckBox) findViewById(2131362134);
        turnOffBluetoothCheckBox = (CheckBox) findViewById(2131362133);
        lowPowerCheckBox = (CheckBox) findViewById(2131362132);
        turnOff3gLayout = (RelativeLayout) findViewById(2131363541);
        adaptiveModeLayout = (RelativeLayout) findViewById(2131363548);
        turnOffBluetoothLayout = (RelativeLayout) findViewById(2131363547);
        lowPowerLayout = (RelativeLayout) findViewById(2131363546);
        turnOff3gCheckBox.setOnClickListener(new DebouncedClickListener(new AdvancedJafMobileDataCheckClick(this)));
        adaptiveModeCheckBox.setOnClickListener(new DebouncedClickListener(new AdvancedJafWifiCheckClick(this)));
        turnOffBluetoothCheckBox.setOnClickListener(new DebouncedClickListener(new AdvancedJafBluetoothCheckClick(this)));
        lowPowerCheckBox.setOnClickListener(new DebouncedClickListener(new AdvancedJafStopAppCheckClick(this)));
        turnOff3gLayout.setOnClickListener(new DebouncedClickListener(new AdvancedJafMobileDataButtonClick(this)));
        adaptiveModeLayout.setOnClickListener(new DebouncedClickListener(new AdvancedJafWifiButtonClick(this)));
        turnOffBluetoothLayout.setOnClickListener(new DebouncedClickListener(new AdvancedJafBluetoothButtonClick(this)));
        lowPowerLayout.setOnClickListener(new DebouncedClickListener(new JafSwitchProxyClickListener(this)));

        saveButton = (Button) findViewById(2131362073);
        resetButton = (Button) findViewById(2131362019);
        saveButton.setOnClickListener(new DebouncedClickListener(new AdvancedJafSaveClick(this)));
        resetButton.setOnClickListener(new DebouncedClickListener(new AdvancedJafCloseClick(this)));
    }

    /**
     * Built through the managed-dialog API, which calls this once per id on the first showDialog
     * and reuses the dialog afterwards, so the preselected item and the picker times reflect the
     * fields as they were at that first call.
     */
    @Override
    public final Dialog onCreateDialog(int dialogId) {
        DialogBuilder dialogBuilder = new DialogBuilder(this);
        switch (dialogId) {
            case 0:
                dialogBuilder.setTitle(2131888445);
                // Integer division maps the threshold onto a reversed list position: 20 gives
                // thresholdIndex 2 and selectedIndex 3, 50 gives 0, 0 gives 5, and the default 10
                // gives 4; the mapping expects multiples of 10 from 0 to 50.
                int thresholdIndex = this.threshold / 10;
                int selectedIndex = 5 - thresholdIndex;
                // totalItems feeds only the verbose log line.
                int totalItems = 6 - thresholdIndex;
                String message = threshold + " index value" + totalItems;
                Logger2.verbose(message);
                dialogBuilder.setItems(2130903041, selectedIndex, new DialogClickListener(this, 5));
                dialogBuilder.setPositiveButton(2131886631, new DialogButtonListener(26));
                return dialogBuilder.create();
            case 1:
                View timePickerView = LayoutInflater.from(this).inflate(2131558756, null);

                // Both pickers use the 24-hour view and block focus on their child views, so the
                // inner number fields cannot take focus.
                startTimePicker = (TimePicker) timePickerView.findViewById(2131363834);
                startTimePicker.setIs24HourView(Boolean.TRUE);
                startTimePicker.setDescendantFocusability(TimePicker.FOCUS_BLOCK_DESCENDANTS);
                startTimePicker.setCurrentHour(startHour);
                startTimePicker.setCurrentMinute(startMinute);

                endTimePicker = (TimePicker) timePickerView.findViewById(2131363833);
                endTimePicker.setIs24HourView(Boolean.TRUE);
                endTimePicker.setDescendantFocusability(TimePicker.FOCUS_BLOCK_DESCENDANTS);
                endTimePicker.setCurrentHour(endHour);
                endTimePicker.setCurrentMinute(endMinute);
                dialogBuilder.setTitle(2131888444);
                // The inflated layout is assigned directly to the builder's customView field
                // instead of going through a setter.
                dialogBuilder.customView = timePickerView;
                dialogBuilder.setNegativeButton(2131887572, new DialogButtonListener(28));
                dialogBuilder.setPositiveButton(2131886631, new DialogButtonListener(27));
                timeDialog = dialogBuilder.create();
                timeDialog.setOnShowListener(new AdvancedJafTimeDialogShowListener(this));
                return timeDialog;
            default:
                return null;
        }
    }

    @Override
    public final void onResume() {
        super.onResume();

        // The repository wraps the active controller's settings store; with no active controller,
        // settings stays null and the reads below are skipped.
        PhoneOnlyController controller = BatteryModeManager.getInstance(appContext).modeController.activeController;
        String thresholdValue = null;
        settings = (controller != null) ? new ScanUsageRepository(controller.settingsStore) : null;

        if (settings != null) {
            autoActivateSchedule = settings.getBooleanProperty("ITEM_AUTOACTIVATE_SCHEDULE", false);
            startTime = settings.getAutoActivateSchedule();
            endTime = settings.getAutoDeactivateSchedule();

            autoActivateThreshold = settings.getBooleanProperty("ITEM_AUTOACTIVATE_THRESHOLD", false);
            // The threshold is read directly from owner, cast to Properties; a missing owner or
            // key falls back to 10, and a non-numeric value makes parseInt throw
            // NumberFormatException.
            Properties properties = (Properties) settings.owner;
            if (properties != null) {
                thresholdValue = properties.getProperty("ITEM_VALUE_AUTOACTIVATE_THRESHOLD");
            }
            threshold = (thresholdValue != null) ? Integer.parseInt(thresholdValue) : 10;

            lowPowerMode = settings.shouldStopApp();
            turnOff3gEnabled = settings.getBooleanProperty("ITEM_TURN_OFF_3G", true);
            turnOffBluetoothEnabled = settings.getBooleanProperty("ITEM_TURN_OFF_BLUETOOTH", true);
            adaptiveModeEnabled = settings.shouldTurnOffWifi();
        }

        TextView subTitle = (TextView) findViewById(2131363933);
        subTitle.setText(TelephonyFeature.getInstance(getApplicationContext()).hasTelephony
                ? 2131888439 : 2131888440);

        // From here on, the views are filled from the fields whether or not settings was found.
        scheduleCheckBox.setChecked(autoActivateSchedule);
        thresholdCheckBox.setChecked(autoActivateThreshold);
        thresholdText.setText(formatThreshold());
        timeRangeText.setText(formatTimeRange());

        // Each auto-activation checkbox enables one dependent row and turns its label black when
        // checked and gray when not: the schedule checkbox controls startTimeLayout, and the
        // threshold checkbox controls endTimeLayout.
        if (scheduleCheckBox.isChecked()) {
            startTimeLayout.setEnabled(true);
            scheduleLabel.setTextColor(Color.BLACK);
        } else {
            startTimeLayout.setEnabled(false);
            scheduleLabel.setTextColor(Color.GRAY);
        }

        if (thresholdCheckBox.isChecked()) {
            endTimeLayout.setEnabled(true);
            thresholdLabel.setTextColor(Color.BLACK);
        } else {
            endTimeLayout.setEnabled(false);
            thresholdLabel.setTextColor(Color.GRAY);
        }

        // The module section's subtitle also depends on telephony, with its own pair of strings.
        TextView moduleSubTitle = (TextView) findViewById(2131364075);
        moduleSubTitle.setText(TelephonyFeature.getInstance(getApplicationContext()).hasTelephony
                ? 2131888446
                : 2131888447);

        turnOff3gCheckBox.setChecked(turnOff3gEnabled);
        adaptiveModeCheckBox.setChecked(adaptiveModeEnabled);
        turnOffBluetoothCheckBox.setChecked(turnOffBluetoothEnabled);
        lowPowerCheckBox.setChecked(lowPowerMode);

        updating = false;
    }

    /**
     * Copies the values returned by e() and f() of startTime and endTime into the four hour and
     * minute fields, then formats all four into the range string; startTime and endTime must be
     * non-null, and these copies are what dialog 1's pickers start from.
     */
    public final String formatTimeRange() {
        startHour = startTime.e();
        startMinute = startTime.f();

        endHour = endTime.e();
        endMinute = endTime.f();

        return String.format(
                appContext.getResources().getString(2131888259),
                startHour, startMinute, endHour, endMinute);
    }

    /**
     * 0 has its own string; any other value is formatted into the second string, so 20 fills its
     * placeholder with 20.
     */
    public final String formatThreshold() {
        return threshold == 0
                ? appContext.getResources().getString(2131886382)
                : String.format(appContext.getResources().getString(2131886383), threshold);
    }
}
