/*
 * Keeps a row's IconItem.selected flag and the adapter's shared selection set in step when that
 * row's checkbox changes. Items with index 0 or 1 are keyed by the strings "0" and "1", all others
 * by packageName.
 */
package app.report.list;

import android.widget.CompoundButton;

import app.ui.model.IconItem;

public final class WifiItemCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final ReportListAdapter owner;
    public final int position;

    public WifiItemCheckListener(ReportListAdapter owner, int position) {
        this.owner = owner;
        this.position = position;
    }

    @Override // android.widget.CompoundButton.OnCheckedChangeListener
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // owner.items must be an ArrayList of IconItem and position a valid index, or the cast or
        // get throws.
        IconItem iconItem = (IconItem) ((java.util.ArrayList) this.owner.items).get(this.position);
        // owner.host is used as a HashSet of selection keys shared by every row's listener.
        java.util.HashSet selected = (java.util.HashSet) this.owner.host;
        // The selected guard ignores events that repeat the current state, so a box checked again
        // leaves the set unchanged.
        if (isChecked && !iconItem.selected) {
            int index = iconItem.index;
            // If "0" is already in the set, the else branch adds packageName instead.
            if (index == 0 && !selected.contains("0")) {
                selected.add("0");
                iconItem.selected = true;
            } else if (index == 1 && !selected.contains("1")) {
                selected.add("1");
                iconItem.selected = true;
            } else {
                selected.add(iconItem.packageName);
                iconItem.selected = true;
            }
        } else if (!isChecked && iconItem.selected) {
            int index = iconItem.index;
            if (index == 0 && selected.contains("0")) {
                selected.remove("0");
                iconItem.selected = false;
            } else if (index == 1 && selected.contains("1")) {
                selected.remove("1");
                iconItem.selected = false;
            } else {
                selected.remove(iconItem.packageName);
                iconItem.selected = false;
            }
        }
    }
}
