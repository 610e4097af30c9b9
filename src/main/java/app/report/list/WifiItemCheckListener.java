package app.report.list;

import android.widget.CompoundButton;

import app.ui.model.IconItem;

/**
 * Keeps owner.host in step with one row's checkbox. The row is looked up as items.get(position) on
 * every change, so the position is read at event time, not copied.
 */
public final class WifiItemCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final ReportListAdapter owner;
    public final int position;

    public WifiItemCheckListener(ReportListAdapter owner, int position) {
        this.owner = owner;
        this.position = position;
    }

    @Override // android.widget.CompoundButton.OnCheckedChangeListener
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        IconItem iconItem = this.owner.items.get(this.position);
        // Acts only when the checkbox state and the row's selected flag disagree, so a repeated
        // callback with the same state never adds or removes twice.
        if (isChecked && !iconItem.selected) {
            int index = iconItem.index;
            if (index == 0 && !this.owner.host.contains("0")) {
                this.owner.host.add("0");
                iconItem.selected = true;
            } else if (index == 1 && !this.owner.host.contains("1")) {
                this.owner.host.add("1");
                iconItem.selected = true;
            } else {
                this.owner.host.add(iconItem.packageName);
                iconItem.selected = true;
            }
        } else if (!isChecked && iconItem.selected) {
            int index = iconItem.index;
            if (index == 0 && this.owner.host.contains("0")) {
                this.owner.host.remove("0");
                iconItem.selected = false;
            } else if (index == 1 && this.owner.host.contains("1")) {
                this.owner.host.remove("1");
                iconItem.selected = false;
            } else {
                this.owner.host.remove(iconItem.packageName);
                iconItem.selected = false;
            }
        }
    }
}
