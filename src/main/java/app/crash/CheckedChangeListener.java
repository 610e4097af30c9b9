/*
 * Writes a checkbox's state into the isSystem field of one AppInfo in an AppListAdapter2 and
 * redraws that adapter.
 */
package app.crash;

import android.widget.CompoundButton;

import app.info.AppInfo;

import java.util.List;

public final class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    public final int childPosition;
    public final int groupPosition;
    public final AppListAdapter2 owner;

    public CheckedChangeListener(AppListAdapter2 owner, int groupPosition, int childPosition) {
        this.owner = owner;
        this.groupPosition = groupPosition;
        this.childPosition = childPosition;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        AppListAdapter2 owner = this.owner;
        ((AppInfo) ((List) owner.children.get(this.groupPosition)).get(this.childPosition)).isSystem = isChecked;
        owner.notifyDataSetChanged();
    }
}
