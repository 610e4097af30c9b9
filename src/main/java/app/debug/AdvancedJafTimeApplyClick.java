/*
 * Applies the times chosen in the time dialog when its positive button is clicked. Picker values
 * are copied into startHour/startMinute and endHour/endMinute, then compared. A start equal to the
 * end leaves the dialog open with a warning toast. Otherwise startTime and endTime are set through
 * h(), the range text is redrawn from formatTimeRange() and the dialog is dismissed.
 */
package app.debug;

import android.view.View;
import android.widget.Toast;

import app.log.Logger2;

import com.pelsavio.optimizer.R;

public final class AdvancedJafTimeApplyClick implements android.view.View.OnClickListener {
    public final AdvancedJafTimeDialogShowListener owner;

    public AdvancedJafTimeApplyClick(AdvancedJafTimeDialogShowListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // Each picker is read only when it exists; otherwise the hour and minute the activity
        // already held are kept.
        if (owner.activity.startTimePicker != null) {
            owner.activity.startHour = owner.activity.startTimePicker.getCurrentHour();
            owner.activity.startMinute = owner.activity.startTimePicker.getCurrentMinute();
        }
        Logger2.log("updateEndTime " + owner.activity.endTimePicker.getCurrentHour() + " " + owner.activity.endTimePicker.getCurrentMinute());
        if (owner.activity.endTimePicker != null) {
            owner.activity.endHour = owner.activity.endTimePicker.getCurrentHour();
            owner.activity.endMinute = owner.activity.endTimePicker.getCurrentMinute();
        }
        Logger2.log("update Start/End schedule" + owner.activity.startHour + " " + owner.activity.endHour + " " + owner.activity.startMinute + " " + owner.activity.endMinute + " ");
        // The hours and minutes are boxed values compared with equals, so they match by value. For
        // example, 22:30 to 22:30 is rejected, while 22:30 to 06:30 and 22:30 to 22:31 both pass.
        if (owner.activity.startHour.equals(owner.activity.endHour) && owner.activity.startMinute.equals(owner.activity.endMinute)) {
            // Start time equals end time, display warning toast and do not dismiss dialog
            Toast.makeText(owner.activity.getApplicationContext(), owner.activity.appContext.getResources().getString(R.string.battery_save_warning_same_time), Toast.LENGTH_SHORT).show();
        } else {
            // The chosen values reach startTime and endTime only here, and the save handler later
            // compares those objects with the stored schedule.
            owner.activity.startTime.h(owner.activity.startHour, owner.activity.startMinute);
            owner.activity.endTime.h(owner.activity.endHour, owner.activity.endMinute);
            owner.activity.timeRangeText.setText(owner.activity.formatTimeRange());
            owner.activity.timeDialog.dismiss();
        }
    }
}
