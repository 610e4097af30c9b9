/*
 * Writes the choices gathered in AdvancedJAFActivity into its BatterySettings when the save button
 * is clicked, then passes them to the running mode controller. Check box and dialog listeners set
 * activity.updating and the option fields; this handler only reads them, and while updating is
 * still false it just closes the screen. Each option is compared with its stored value and written
 * only when it differs, some through setBooleanProperty and some straight into the settings'
 * Properties object. When the controller is enabled, a copy of the settings is stored to a file
 * and handed to the controller before the activity finishes.
 */
package app.debug;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import app.log.Logger2;
import app.security.TelephonyFeature;
import battery.engine.ModeController;
import battery.mode.BatteryModeManager;
import battery.settings.BatterySettings;

import com.pelsavio.optimizer.R;
import com.pelsavio.optimizer.ui.AdvancedJAFActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

public final class AdvancedJafSaveClick implements android.view.View.OnClickListener {
    public final AdvancedJAFActivity activity;

    public AdvancedJafSaveClick(AdvancedJAFActivity a) {
        activity = a;
    }

    @Override
    public void onClick(View v) {
        // No listener has set updating, so there is nothing to compare or store and the screen
        // simply closes.
        if (!activity.updating) {
            activity.finish();
            return;
        }

        // At least one of the four actions (stop app, 3G, Bluetooth, adaptive) must stay on. With
        // all four off, a toast is shown and the method returns without finishing, so the user
        // stays on the screen. The toast picks one of two strings depending on whether
        // TelephonyFeature reports telephony.
        if (!activity.lowPowerMode &&
                !activity.turnOff3gEnabled &&
                !activity.turnOffBluetoothEnabled &&
                !activity.adaptiveModeEnabled) {
            Toast.makeText(
                    activity.getApplicationContext(),
                    TelephonyFeature.getInstance(activity.appContext).hasTelephony
                            ? R.string.battery_save_condition_less
                            : R.string.battery_save_condition_less_wifi_only,
                    Toast.LENGTH_SHORT
            ).show();
            return;
        }

        Logger2.log("saveSettings!");

        // The stored default for this flag is false, so a missing key and a false choice count as
        // unchanged and nothing is written.
        if (activity.autoActivateSchedule != activity.settings.getBooleanProperty(
                "ITEM_AUTOACTIVATE_SCHEDULE", false)) {
            activity.settings.setBooleanProperty(
                    "ITEM_AUTOACTIVATE_SCHEDULE",
                    activity.autoActivateSchedule
            );
        }

        // Times are compared through their e() and f() values, and a difference in either one
        // stores the start time's string form. The value goes straight into the Properties object
        // and is skipped when that object is null.
        if (activity.startTime.e() != activity.settings.getAutoActivateSchedule().e() ||
                activity.startTime.f() != activity.settings.getAutoActivateSchedule().f()) {
            String value = activity.startTime.toString();
            Properties properties = (Properties) activity.settings.properties;
            if (properties != null) {
                properties.setProperty("ITEM_BEGIN_VALUE_AUTOACTIVATE_SCHEDULE", value);
            }
        }

        // The same comparison is made for the end time, against the stored deactivate schedule,
        // under its own key.
        if (activity.endTime.e() != activity.settings.getAutoDeactivateSchedule().e() ||
                activity.endTime.f() != activity.settings.getAutoDeactivateSchedule().f()) {
            String value = activity.endTime.toString();
            Properties properties = (Properties) activity.settings.properties;
            if (properties != null) {
                properties.setProperty("ITEM_END_VALUE_AUTOACTIVATE_SCHEDULE", value);
            }
        }

        if (activity.autoActivateThreshold != activity.settings.getBooleanProperty(
                "ITEM_AUTOACTIVATE_THRESHOLD", false)) {
            activity.settings.setBooleanProperty(
                    "ITEM_AUTOACTIVATE_THRESHOLD",
                    activity.autoActivateThreshold
            );
        }

        // The stored threshold is read as a string and parsed. For example, a stored "15" with a
        // chosen 20 stores "20", while no stored value with a chosen 10 writes nothing.
        Properties storedProperties = (Properties) activity.settings.properties;
        String storedThreshold = storedProperties == null
                ? null
                : storedProperties.getProperty("ITEM_VALUE_AUTOACTIVATE_THRESHOLD");
        // The threshold is 10 when nothing has been stored yet
        if (activity.threshold != (storedThreshold != null ? Integer.parseInt(storedThreshold) : 10)) {
            String value = String.valueOf(activity.threshold);
            Properties properties = (Properties) activity.settings.properties;
            if (properties != null) {
                properties.setProperty("ITEM_VALUE_AUTOACTIVATE_THRESHOLD", value);
            }
        }

        // lowPowerMode is stored under ITEM_STOP_APP, and the comparison goes through
        // shouldStopApp() instead of a raw read of that key.
        if (activity.lowPowerMode != activity.settings.shouldStopApp()) {
            activity.settings.setBooleanProperty(
                    "ITEM_STOP_APP",
                    activity.lowPowerMode
            );
        }

        // Both turn-off keys default to true here. An unstored key with a cleared box therefore
        // counts as changed and is written as false.
        if (activity.turnOff3gEnabled != activity.settings.getBooleanProperty(
                "ITEM_TURN_OFF_3G", true)) {
            activity.settings.setBooleanProperty(
                    "ITEM_TURN_OFF_3G",
                    activity.turnOff3gEnabled
            );
        }

        if (activity.turnOffBluetoothEnabled != activity.settings.getBooleanProperty(
                "ITEM_TURN_OFF_BLUETOOTH", true)) {
            activity.settings.setBooleanProperty(
                    "ITEM_TURN_OFF_BLUETOOTH",
                    activity.turnOffBluetoothEnabled
            );
        }

        // adaptiveModeEnabled is stored under ITEM_TURN_OFF_WIFI and compared through
        // shouldTurnOffWifi().
        if (activity.adaptiveModeEnabled != activity.settings.shouldTurnOffWifi()) {
            activity.settings.setBooleanProperty(
                    "ITEM_TURN_OFF_WIFI",
                    activity.adaptiveModeEnabled
            );
        }

        ModeController controller = BatteryModeManager.getInstance(activity.appContext).modeController;
        BatterySettings settings = activity.settings;
        // When the controller is not enabled, none of the file writing or handoff below happens,
        // and the changes stay only in activity.settings.
        if (controller.enabled) {
            // Persist a copy of the settings and hand it to the running controller
            BatterySettings copy = new BatterySettings(settings);
            String fileName = (String) copy.fileName;
            FileOutputStream stream = null;
            try {
                // The copy is written to a file in the app's files directory named by its
                // fileName. Opening with append false replaces the file's earlier contents with
                // the full Properties set.
                File file = new File(((Context) copy.context).getFilesDir(), fileName);
                stream = new FileOutputStream(file, false);
                ((Properties) copy.properties).store(stream, "");
            } catch (Exception e) {
                // A failure while writing is printed and ignored, so the controller below still
                // receives the copy even if nothing reached the file.
                e.printStackTrace();
            } finally {
                // The stream is closed in finally whether or not store succeeded. A null stream
                // means the open itself threw, so there is nothing to close.
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Both the handler and its state receive the copy, state is marked dirty and counter
            // is set to 10. All of this is skipped when the controller has no handler.
            if (controller.handler != null) {
                controller.handler.settings = copy;
                controller.handler.state.settings = copy;
                controller.handler.state.dirty = true;
                controller.handler.state.counter = 10;
            }
            // The monitor is deactivated before applySettings(copy) runs. The observer then gets
            // the activity's own settings object, not the copy.
            controller.monitor.setActive(false);
            controller.applySettings(copy);
            controller.observer.settings = settings;
        }

        // The screen closes after the stores above, whether or not the controller was enabled.
        activity.finish();
    }

}
