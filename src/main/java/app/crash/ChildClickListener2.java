/*
 * Row click listener for AppListAdapter3 that opens the app at its stored group and child index
 * through AppUtils.openPackage, using the adapter's activity. Clicks do nothing while the
 * adapter's filterHost is null. The indices are fixed at construction, so the row needs a new
 * listener whenever its data moves.
 */
package app.crash;

import android.view.View;

import app.info.BaseAppInfo;
import app.info.RecentAppInfo;
import app.util.AppUtils;

import java.util.List;

public final class ChildClickListener2 implements View.OnClickListener {
   public final AppListAdapter3 owner;
   public final int groupIndex;
   public final int childIndex;

   public ChildClickListener2(AppListAdapter3 owner, int groupIndex, int childIndex) {
      this.owner = owner;
      this.groupIndex = groupIndex;
      this.childIndex = childIndex;
   }

   @Override
   public final void onClick(View v) {
      AppListAdapter3 adapter = this.owner;
      if (adapter.filterHost != null) {
         int groupPos = this.groupIndex;
         int childPos = this.childIndex;
         BaseAppInfo appInfo = (RecentAppInfo)((List)adapter.children.get(groupPos)).get(childPos);
         AppUtils.openPackage(adapter.activity, appInfo.pkgName);
      }

   }
}
