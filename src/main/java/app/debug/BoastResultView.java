/*
 * Holds the views of the optimization result screen and fills them in once a memory clean
 * finishes. showSavings writes a formatted memory size and a battery figure converted from seconds
 * to whole minutes. onOptimized does the following in order: credits a battery improvement scaled
 * by the number of stopped apps, stores the gained memory and a timestamp in preferences, sends
 * two tracker events, records a ProcessResult, shows the result layout, and starts a TaskRunner
 * thread built from this view and 20. ShortcutClickListener later reads the recorded result.
 */
package app.debug;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.HashMap;

import battery.mode.BatteryModeManager;
import app.connectivity.ConnectivityUtils;
import app.dispatch.TaskRunner;
import app.hub2.DeviceUtils;
import app.security.ThreatLabel;
import app.messages.DispatchHandler;
import app.settings.PreferenceHelper2;
import app.util.AppUtils;
import com.pelsavio.tmmssuite.tracker.TrackerUtils;

public final class BoastResultView {
    public View footer;
    public View contentView;
    public View container;
    public View leftView;
    public Activity activity;
    public View rightView;
    public View bottomView;
    public DispatchHandler dialog;
    public ProcessResult result;
    public boolean finished;
    public TextView titleText;
    public TextView descText;
    public TextView memoryValueText;
    public TextView memoryUnitText;
    public TextView batteryMinutesText;
    public Button actionButton;

    /**
     * Shows the memory size split into its category and subtype texts. Battery time is shown as
     * whole minutes because the division truncates: 150 seconds gives 2.
     */
    public static void showSavings(BoastResultView view, long freedMemory, long batterySeconds) {
        ThreatLabel memoryText = DeviceUtils.formatFileSize(view.activity, freedMemory);
        view.memoryValueText.setText(memoryText.category);
        view.memoryUnitText.setText(memoryText.subtype);
        view.batteryMinutesText.setText(String.valueOf(batterySeconds / 60L));
    }

    /**
     * Does nothing when no activity is attached. Any exception in the steps below is printed and
     * skips the remaining steps, so the views can be left partly updated.
     */
    public final void onOptimized(long freedMemory, int killedCount, boolean fromShortcut) {
        if (this.activity != null) {
            try {
                // The improvement grows with killedCount and is capped. From a shortcut it is
                // killedCount/6, capped at 2; otherwise it is killedCount/3, capped at 4. For
                // example, 9 apps give 1.5 from a shortcut and 3 otherwise.
                float improvement = fromShortcut ? Math.min(2.0F, killedCount / 6.0F) : Math.min(4.0F, killedCount / 3.0F);
                BatteryModeManager.getInstance(this.activity).addImprovement(improvement);
                // Reads the stored battery figure after addImprovement, defaulting to 0. This same
                // value is sent in the battery_gained event and kept in the result.
                long batteryImproved = PreferenceHelper2.prefs.getLong("battery_duration_improved", 0L);
                ThreatLabel memoryText = DeviceUtils.formatFileSize(this.activity, freedMemory);
                String gainedMemory = memoryText.toString();
                PreferenceHelper2.prefs.putString("optimizer_gained_memory", gainedMemory);
                long currentTimeMillis = System.currentTimeMillis();
                PreferenceHelper2.prefs.putLong("last_optimized_stamp", currentTimeMillis);

                Activity batteryContext = this.activity;
                String batteryValue = String.valueOf(batteryImproved);
                HashMap batteryParams = new HashMap<>();
                batteryParams.put("value", batteryValue);
                batteryParams.put("timestamp", TrackerUtils.currentTimeString());
                TrackerUtils.sendEvent(batteryContext, "battery_gained",
                        TrackerUtils.buildRequestParams(batteryContext, "battery_gained", batteryParams));

                Activity memoryContext = this.activity;
                String memoryValue = memoryText.toString();
                HashMap memoryParams = new HashMap<>();
                memoryParams.put("value", memoryValue);
                memoryParams.put("timestamp", TrackerUtils.currentTimeString());
                TrackerUtils.sendEvent(memoryContext, "memory_gained",
                        TrackerUtils.buildRequestParams(memoryContext, "memory_gained", memoryParams));

                // The third argument records whether the run came from a shortcut;
                // ShortcutClickListener acts only when it is false.
                this.result = new ProcessResult(freedMemory, batteryImproved, fromShortcut);
                if (!fromShortcut) {
                    this.activity.finish();
                    this.footer.setVisibility(View.VISIBLE);
                }
                this.contentView.setVisibility(View.VISIBLE);
                AppUtils.setVisibility(View.GONE, this.rightView);
                AppUtils.setVisibility(View.INVISIBLE, this.bottomView);
                // The follow-up work runs on a new thread rather than on the caller's thread.
                new Thread(new TaskRunner(this, 20)).start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
