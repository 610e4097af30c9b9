/*
 * Checkbox listener bound to one row of AppListAdapter3. When the check state changes, it looks up
 * the RecentAppInfo at its stored group and child index and copies the new state into enabled. It
 * does this only for apps whose isSystemApp returns true; for all other apps the change is
 * ignored.
 */
package app.crash;

import android.widget.CompoundButton;

import app.info.BaseAppInfo;
import app.info.RecentAppInfo;

import java.util.List;

public final class ChildCheckListener implements CompoundButton.OnCheckedChangeListener {
   public final AppListAdapter3 owner;
   public final int groupIndex;
   public final int childIndex;

   public ChildCheckListener(AppListAdapter3 owner, int groupIndex, int childIndex) {
      this.owner = owner;
      this.groupIndex = groupIndex;
      this.childIndex = childIndex;
   }

   @Override
   public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
      AppListAdapter3 adapter = this.owner;
      int groupPos = this.groupIndex;
      int childPos = this.childIndex;
      BaseAppInfo appInfo = ((RecentAppInfo)((List)adapter.children.get(groupPos)).get(childPos));
      if (appInfo.isSystemApp()) {
         appInfo.enabled = isChecked;
      }
   }
}
