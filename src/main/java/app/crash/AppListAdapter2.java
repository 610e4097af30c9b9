/*
 * Backs a two-level expandable list of APK entries. Each group is an AppViewHolder whose position
 * field serves as the entry count and whose timestamp field serves as the summed apkSize, and each
 * list in children holds the AppInfo items for that group. addItem, removeItem and clearItems keep
 * those counters in step with the lists, sortItems reorders the lists with an AppComparator, and
 * the view methods draw rows and headers from the same data. Most changes end in the overridden
 * notifyDataSetChanged, which also syncs the fragment's select-all checkbox and can store totals
 * in prefs. The per-row isSystem flag is what the row checkbox and getSelectedItems treat as the
 * selection.
 */
package app.crash;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;

import app.guide.listener.DebouncedClickListener;
import app.info.AppComparator;
import app.info.AppInfo;
import app.info.AppViewHolder;
import app.log.AppGlobals;
import app.log.Logger2;
import app.prefs.PrefsHolder;
import strings.StringUtils2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public final class AppListAdapter2 extends BaseExpandableListAdapter {
   /**
    * When null, getChildView and getGroupView have no way to inflate a new row.
    */
   public LayoutInflater inflater;
   /**
    * Group headers as AppViewHolder, index-aligned with children; addItem needs both index 0 and
    * index 1 to exist.
    */
   public ArrayList groups;
   /**
    * One List of AppInfo per group, in the same order and of the same size as groups.
    */
   public ArrayList children;
   /**
    * Supplies the sort type and direction when addItem is asked to resort.
    */
   public AppApkFragment sortFragment;
   /**
    * When set, notifyDataSetChanged updates this fragment's select-all checkbox and stored totals.
    */
   public AppApkFragment appFragment;

   /**
    * Adds to group 1 when installState is 2 and to group 0 otherwise, creating that child list if
    * its slot is null. It then raises the group's count by one and its size by apkSize. A null
    * appInfo is ignored with no refresh. Example: group 0 at count 3 and size 3000, given an app
    * with apkSize 500, becomes count 4 and size 3500.
    */
   public void addItem(AppInfo appInfo, boolean resort) {
      if (appInfo == null) {
         return;
      } else if (appInfo.installState == 2) {
         List infos = (List)children.get(1);
         if (infos == null) {
            infos = new ArrayList();
            children.set(1, infos);
         }
         ((List)infos).add(appInfo);
         int count = ((AppViewHolder)groups.get(1)).position + 1;
         long totalSize = ((AppViewHolder)groups.get(1)).timestamp + appInfo.apkSize;
         ((AppViewHolder)groups.get(1)).position = count;
         ((AppViewHolder)groups.get(1)).timestamp = totalSize;
      } else {
         List infos = (List)children.get(0);
         if (infos == null) {
            infos = new ArrayList();
            children.set(0, infos);
         }

         ((List)infos).add(appInfo);
         int count = ((AppViewHolder)groups.get(0)).position + 1;
         long totalSize = ((AppViewHolder)groups.get(0)).timestamp + appInfo.apkSize;
         ((AppViewHolder)groups.get(0)).position = count;
         ((AppViewHolder)groups.get(0)).timestamp = totalSize;
      }

      // Resorting also refreshes the list through sortItems, except when the current type is Freq,
      // which refreshes nothing.
      if (resort) {
         this.sortItems(this.sortFragment.getCurrentSortType(), this.sortFragment.ascending);
      } else {
         this.notifyDataSetChanged();
      }
   }

   /**
    * Empties every child list and zeroes each group's counters but sends no change notification,
    * so the caller must refresh the view.
    */
   public void clearItems() {
      for(int groupPos = 0; groupPos < this.groups.size(); ++groupPos) {
         ((List)this.children.get(groupPos)).clear();
         ((AppViewHolder)this.groups.get(groupPos)).position = 0;
         ((AppViewHolder)this.groups.get(groupPos)).timestamp = 0L;
      }

   }

   /**
    * Removes every child in any group whose filePath equals the argument, so duplicates all go.
    * Each removal lowers that group's count by one and its size by the item's apkSize.
    */
   public void removeItem(String filePath) {
      for(int groupPos = 0; groupPos < this.groups.size(); ++groupPos) {
         List group = (List)this.children.get(groupPos);
         Iterator iterator = group.iterator();

         while(iterator.hasNext()) {
            AppInfo item = (AppInfo)iterator.next();
            if (item.filePath.equals(filePath)) {
               int count = ((AppViewHolder)this.groups.get(groupPos)).position;
               long totalSize = ((AppViewHolder)this.groups.get(groupPos)).timestamp;
               ((AppViewHolder)this.groups.get(groupPos)).position = count - 1;
               ((AppViewHolder)this.groups.get(groupPos)).timestamp = totalSize - item.apkSize;
               // Removing through the iterator rather than the list keeps the loop's next hasNext
               // and next calls valid.
               iterator.remove();
            }
         }
      }

      // Refreshes even when nothing matched.
      this.notifyDataSetChanged();
   }

   /**
    * Returns the filePath of every child whose isSystem flag is set, in group then child order, or
    * an empty list when none is checked.
    */
   public ArrayList getSelectedItems() {
      ArrayList items = new ArrayList();

      for(int groupPos = 0; groupPos < this.groups.size(); ++groupPos) {
         for(int childPos = 0; childPos < ((List)this.children.get(groupPos)).size(); ++childPos) {
            AppInfo item = (AppInfo)((List)this.children.get(groupPos)).get(childPos);
            if (item.isSystem) {
               items.add(item.filePath);
            }
         }
      }

      return items;
   }

   /**
    * Sums the stored per-group sizes rather than recomputing them from the items, so the total
    * holds only while the add and remove methods keep timestamp in step.
    */
   public long getTotalSize() {
      long totalSize = 0L;
      int count = this.groups.size();

      for(int i = 0; i < count; ++i) {
         totalSize += ((AppViewHolder)this.groups.get(i)).timestamp;
      }

      return totalSize;
   }

   /**
    * Counts the real child list sizes, not the stored position counters.
    */
   public int getTotalCount() {
      int totalCount = 0;
      int count = this.groups.size();

      for(int i = 0; i < count; ++i) {
         totalCount += this.getChildrenCount(i);
      }

      return totalCount;
   }

   /**
    * Sorts each group's children in place with a new AppComparator whose direction is 1 for
    * ascending and -1 for descending. Size, Name and Date pass 0, 1 and 2 as its second argument.
    * Freq leaves the lists unchanged and sends no notification.
    */
   public void sortItems(SortType type, boolean ascending) {
      int order;
      int i;
      switch(type) {
         case Size:
            for(i = 0; i < this.groups.size(); ++i) {
               AppComparator comp = new AppComparator((byte) 0, 0);
               order = ascending ? 1 : -1;
               comp.direction = order;
               Collections.sort((List)this.children.get(i), comp);
            }

            this.notifyDataSetChanged();
            break;
         case Date:
            for(i = 0; i < this.groups.size(); ++i) {
               AppComparator comp = new AppComparator((byte) 0, 2);
               order = ascending ? 1 : -1;
               comp.direction = order;
               Collections.sort((List)this.children.get(i), comp);
            }

            this.notifyDataSetChanged();
            break;
         case Name:
            for(i = 0; i < this.groups.size(); ++i) {
               AppComparator comp = new AppComparator((byte) 0, 1);
               order = ascending ? 1 : -1;
               comp.direction = order;
               Collections.sort((List)this.children.get(i), comp);
            }

            this.notifyDataSetChanged();
            break;
         case Freq:
            break;
      }

   }

   public Object getChild(int groupPos, int childPos) {
      return ((List)this.children.get(groupPos)).get(childPos);
   }

   /**
    * The id is the child's position, so with hasStableIds returning true an id belongs to the
    * slot, not to the item.
    */
   public long getChildId(int groupPos, int childPos) {
      return (long)childPos;
   }

   /**
    * Reuses a recycled row and its AppItemViewHolder tag when given one; otherwise it inflates and
    * tags a new row.
    */
   public View getChildView(int groupPos, int childPos, boolean isLastChild, View convertView, ViewGroup parent) {
      AppItemViewHolder holder;
      if (convertView == null) {
         convertView = this.inflater != null ? this.inflater.inflate(2131558524, (ViewGroup)null) : null;
         holder = AppItemViewHolder.bind(convertView);
         convertView.setTag(holder);
      } else {
         holder = (AppItemViewHolder)convertView.getTag();
      }

      // The listeners are rebuilt on every bind so that a recycled row reports its current group
      // and child. Because the new checkbox listener is set before setChecked below, any callback
      // that call fires carries these positions.
      holder.checkBox.setOnCheckedChangeListener(new CheckedChangeListener(this, groupPos, childPos));
      holder.row.setOnClickListener(new DebouncedClickListener(new ChildClickListener(this, groupPos, childPos)));
      AppInfo item = (AppInfo)((List)this.children.get(groupPos)).get(childPos);
      holder.titleText.setText((CharSequence)item.appName);
      ImageView iconView = holder.icon;
      Context context = AppGlobals.appContext;
      Drawable drawable;
      // A checked item shows the shared placeholder icon, otherwise a selected item shows the
      // shared fallback icon, otherwise the item's own icon is used. Both shared drawables load on
      // first use into static AppInfo fields and are reused by every row.
      if (item.checked) {
         if (AppInfo.placeholderIcon == null) {
            AppInfo.placeholderIcon = context.getResources().getDrawable(2131230960);
         }

         drawable = AppInfo.placeholderIcon;
      } else if (item.selected) {
         if (AppInfo.fallbackIcon == null) {
            AppInfo.fallbackIcon = context.getResources().getDrawable(2131231314);
         }

         drawable = AppInfo.fallbackIcon;
      } else {
         drawable = item.icon;
      }

      iconView.setImageDrawable(drawable);
      // The size text comes from apkSize, and the date column shows searchKey.
      String sizeStr = Logger2.formatSize(item.apkSize);
      holder.sizeText.setText((CharSequence)sizeStr);
      holder.dateText.setText((CharSequence)item.searchKey);
      // The checkbox mirrors isSystem, the same flag that SelectAllListener writes and
      // getSelectedItems reads.
      holder.checkBox.setChecked(item.isSystem);
      return convertView;
   }

   public int getChildrenCount(int groupPos) {
      return ((List)this.children.get(groupPos)).size();
   }

   public Object getGroup(int groupPos) {
      return this.groups.get(groupPos);
   }

   public int getGroupCount() {
      return this.groups.size();
   }

   public long getGroupId(int groupPos) {
      return (long)groupPos;
   }

   /**
    * The header shows the group title, a colon and the formatted group size, with the group count
    * as the secondary text.
    */
   public View getGroupView(int groupPos, boolean isExpanded, View convertView, ViewGroup parent) {
      ToggleHeaderHolder holder;
      if (convertView == null) {
         convertView = this.inflater != null ? this.inflater.inflate(2131558525, (ViewGroup)null) : null;
         holder = ToggleHeaderHolder.bind(convertView, isExpanded);
         convertView.setTag(holder);
      } else {
         holder = (ToggleHeaderHolder)convertView.getTag();
      }

      AppViewHolder item = (AppViewHolder)this.groups.get(groupPos);
      if (item != null) {
         String sizeStr = Logger2.formatSize(item.timestamp);
         // Example: with the title Installed and a five-character size string, the span starts
         // five characters before the end of the text.
         SpannableString text = new SpannableString(item.title + ": " + sizeStr);
         // color only the size part at the end of the title
         text.setSpan(new ForegroundColorSpan(2131099795), text.length() - sizeStr.length(), text.length(), 18);
         holder.primaryText.setText(text);
         holder.secondaryText.setText("" + item.position);
         // Keeps the header view on the group item, so the view last bound for that group can be
         // reached from it.
         item.itemView = convertView;
      }

      return convertView;
   }

   public boolean hasStableIds() {
      return true;
   }

   public boolean isChildSelectable(int groupPos, int childPos) {
      return true;
   }

   /**
    * Before the base notification, this ticks the select-all checkbox when the total child count
    * equals the number of checked items. An empty list also ticks it, since 0 equals 0.
    */
   public void notifyDataSetChanged() {
      if (this.appFragment != null) {
         if (this.appFragment.adapter.getTotalCount() == this.appFragment.adapter.getSelectedItems().size()) {
            this.appFragment.selectAllCheckBox.setChecked(true);
         } else {
            this.appFragment.selectAllCheckBox.setChecked(false);
         }

         // Totals go into the prefs editor only while grantButton is enabled; nothing here commits
         // or applies the editor.
         if (this.appFragment.grantButton.isEnabled()) {
            int totalApkCnt = this.appFragment.adapter.getTotalCount();
            PrefsHolder.editor.putInt("app_man_apk_num", totalApkCnt);
            long totalApkSize = this.appFragment.adapter.getTotalSize();
            PrefsHolder.editor.putLong("app_man_apk_size", totalApkSize);
         }
      }

      super.notifyDataSetChanged();
   }
}
