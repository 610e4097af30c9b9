/*
 * Row views of one SingleChoiceDialog entry, kept as the row view's tag for reuse.
 */
package app.dialog2;

import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;

public final class CheckItemHolder {
    public CheckBox checkBox;
    public RadioButton radioButton;
    public TextView titleView;
}
