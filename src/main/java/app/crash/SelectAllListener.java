/*
 * Applies the select-all checkbox to every row: each AppInfo in every group gets isSystem set to
 * the box's current state. The adapter's notifyDataSetChanged then redraws the rows and re-syncs
 * the box with the real selection.
 */
package app.crash;

import android.view.View;

import app.info.AppInfo;

import java.util.List;

public final class SelectAllListener implements View.OnClickListener {
   public final AppApkFragment fragment;

   public SelectAllListener(AppApkFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public void onClick(View v) {
      AppApkFragment fragment1 = this.fragment;
      AppListAdapter2 adapter = fragment1.adapter;
      boolean selAll = fragment1.selectAllCheckBox.isChecked();
      int groupCount = adapter.groups.size();

      for(int i = 0; i < groupCount; ++i) {
         int childCount = ((List)adapter.children.get(i)).size();

         for(int j = 0; j < childCount; ++j) {
            AppInfo item = (AppInfo)((List)adapter.children.get(i)).get(j);
            item.isSystem = selAll;
         }
      }

      adapter.notifyDataSetChanged();
   }
}
