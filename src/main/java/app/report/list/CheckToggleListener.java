/*
 * Flips the held row's checkbox each time it is clicked, so a click on whatever view carries this
 * listener toggles the box.
 */
package app.report.list;

import android.view.View;
import android.widget.CompoundButton;

public final class CheckToggleListener implements View.OnClickListener {
    public final ReportItemHolder holder;

    // 建構函式，用 final 欄位保存 holder
    public CheckToggleListener(ReportItemHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        CompoundButton cb = this.holder.checkBox;
        cb.setChecked(!cb.isChecked());
    }
}
