/*
 * Shows license groups as expandable rows in a RecyclerView, with their transferable devices as
 * child rows. rebuildItems copies the license's group list and per-group device lists into
 * ExpandableItem wrappers. It then diffs them against the current groups, replaces the list in
 * place and dispatches the changes. Positions are flattened on demand: countFlatItems and
 * getFlatItem walk the groups and count children only for expanded ones. View type 0 marks group
 * rows and 1 marks child rows, and group rows get a debounced click listener that also receives
 * its bound position.
 */
package com.pelsavio.tmmssuite.consumer.main.ui;

import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.AdapterListUpdateCallback;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import app.guide.listener.DebouncedClickListener;
import app.guide.listener.ExpandableClickListener;
import app.guide.listener.ExpandableDiffCallback;
import app.guide.listener.ExpandableItem;
import app.guide.listener.ExpandableItemClickListener;
import app.log.Logger2;

import com.pelsavio.tmmssuite.service.TransferableDeviceInfo;

import java.util.ArrayList;
import java.util.List;

public final class TransferLicenseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Always true from the only constructor, so group rows always get a click listener.
     */
    public final boolean clickEnabled;
    public final TransferLicense license;
    /**
     * ExpandableItem wrappers in display order, each holding a GroupTag and a list of
     * TransferableDeviceInfo children; only rebuildItems changes it.
     */
    public final ArrayList groups = new ArrayList();

    public TransferLicenseAdapter(TransferLicense transferLicense) {
        this.license = transferLicense;
        this.clickEnabled = true;
        rebuildItems();
    }

    /**
     * Every group takes one position, even a null entry, and an expanded group adds its children.
     * Example: group A expanded with 2 children and group B collapsed with 3 gives 1 + 2 + 1 = 4.
     */
    public static int countFlatItems(ArrayList groups) {
        int count = 0;
        for(int i = 0; i < groups.size(); ++i) {
            ++count;
            ExpandableItem group = (ExpandableItem)groups.get(i);
            if (group != null && group.expanded) {
               ArrayList children = group.children;
               if (children != null) {
                  count += children.size();
               }
            }
        }

        return count;
    }

    /**
     * Walks the same layout as countFlatItems. With A expanded with 2 children and B collapsed, n
     * = 0 returns A. For n = 1, passing A raises count from 1 to 3, so it returns child 1 - 0 - 1
     * = 0. n = 3 returns B, and n = 4 or more returns null.
     */
    public static Object getFlatItem(int n, ArrayList groups) {
        int count = 0;
        for(int i = 0; i < groups.size(); ++i) {
            int itemIndex = count++;
            ExpandableItem group = (ExpandableItem)groups.get(i);
            if (itemIndex == n) {
                return group;
            }

            if (group != null && group.expanded) {
               ArrayList children = group.children;
               if (children != null) {
                  count += children.size();
                  if (n <= count - 1) {
                     return children.get(n - itemIndex - 1);
                  }
               }
            }
        }

        return null;
    }

    @Override
    public final int getItemCount() {
        return countFlatItems(this.groups);
    }

    @Override
    public final int getItemViewType(int position) {
        Object obj = getFlatItem(position, this.groups);
        // Anything that isn't an ExpandableItem, null included, is reported as a child row.
        return obj instanceof ExpandableItem ? 0 : 1;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        String groupValue;
        Object obj;
        if (getItemViewType(position) == 0) {
            GroupViewHolder viewHolder = (GroupViewHolder)holder;
            // Keeps the click listener's position in step with the row's current flat position,
            // since holders are reused.
            ExpandableClickListener item = viewHolder.itemModel;
            if (item != null) {
               item.position = position;
            }

            obj = getFlatItem(position, this.groups);
            if (obj != null) {
               ExpandableItem item2 = (ExpandableItem)obj;
               viewHolder.expanded = item2.expanded;
               GroupTag group = (GroupTag)item2.item;
               groupValue = group.groupId;
               viewHolder.titleView.setText(groupValue);
               viewHolder.detailView.setText((CharSequence)group.groupValue);
               groupValue = group.groupName;
               // Visibility 8 is GONE and 0 is VISIBLE, so the subtitle is hidden when the group
               // name is empty.
               if (TextUtils.isEmpty((CharSequence)groupValue)) {
                  viewHolder.subtitleView.setVisibility(8);
               } else {
                  viewHolder.subtitleView.setVisibility(0);
                  viewHolder.subtitleView.setText((CharSequence)groupValue);
               }

               // Icon and divider both follow the expanded state; the divider shows only when the
               // group is expanded.
               viewHolder.iconView.setImageResource(viewHolder.expanded ? 2131231003 : 2131231018);
               viewHolder.dividerView.setVisibility(viewHolder.expanded ? 0 : 8);
               Logger2.debug("TransferLicense", "onBindGroupViewHolder, expanded: " + viewHolder.expanded + ", " + group);
            }
        } else {
            obj = getFlatItem(position, this.groups);
            if (obj != null) {
                TransferLicenseViewHolder transferViewHolder = (TransferLicenseViewHolder)holder;
                TransferableDeviceInfo tdi = (TransferableDeviceInfo)obj;
                transferViewHolder.deviceInfo = tdi;
                // An available seat shows a fixed title and icon instead of a device name;
                // otherwise the icon depends on whether the device is mobile.
                if (tdi.IsAvailbleSeat) {
                    transferViewHolder.titleView.setText(2131886202);
                    transferViewHolder.iconView.setImageResource(2131231342);
                } else {
                    transferViewHolder.titleView.setText((CharSequence)tdi.DisplayName);
                    transferViewHolder.iconView.setImageResource(tdi.isMobileDevice() ? 2131231355 : 2131231354);
                }

               Logger2.debug("TransferLicense", "onBindChildViewHolder: " + transferViewHolder.deviceInfo);
            }
        }

    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final TransferLicense license = this.license;
        if (viewType == 0) {
           ExpandableItemClickListener itemModel = new ExpandableItemClickListener(this);
           GroupViewHolder viewHolder = new GroupViewHolder(license.getLayoutInflater().inflate(2131558913, parent, false));
           // The item model is stored on the holder only when clicks are on; otherwise
           // onBindViewHolder has no position to update.
           if (this.clickEnabled) {
              viewHolder.itemModel = itemModel;
              DebouncedClickListener clickListener = new DebouncedClickListener(itemModel);
              viewHolder.rootView.setOnClickListener(clickListener);
           }

           return viewHolder;
        } else {
           // Child rows get no click listener here.
           View view = license.getLayoutInflater().inflate(2131558914, parent, false);
           return new TransferLicenseViewHolder(license, view);
        }
    }

    public final void rebuildItems() {
        ArrayList newGroups = new ArrayList();
        // Group and child counts are read again from the license on every pass.
        for(int gp = 0; ; ++gp) {
          ArrayList groupList = license.licenseList;
          int groupCount;
          if (groupList == null) {
              groupCount = 0;
          } else {
              Logger2.debug("TransferLicense", "getGroupCount: " + groupList.size());
              groupCount = groupList.size();
          }
          if (gp >= groupCount) {
              break;
          }
          GroupTag group = (GroupTag)groupList.get(gp);
          // A null group is added collapsed; otherwise its selected flag sets the initial expanded
          // state.
          boolean expanded = group == null ? false : group.selected;
          group = (GroupTag)groupList.get(gp);
          Logger2.debug("TransferLicense", "getGroup, position: " + gp + ", " + group);
          ExpandableItem item = new ExpandableItem();
          item.expanded = expanded;
          item.item = group;
          item.children = new ArrayList();
          newGroups.add(item);

          for(int cp = 0; ; ++cp) {
              SparseArray childLists = license.indexedItems;
              // Children come from indexedItems keyed by the group's index; a missing entry gives
              // zero children.
              List childList = (List)childLists.get(gp);
              int childCount = childList != null ? childList.size() : 0;
              Logger2.debug("TransferLicense", "getChildCount, position: " + gp + ", count: " + childCount);
              if (cp >= childCount) {
                  break;
              }
              ArrayList children = item.children;
              List deviceList = (List)childLists.get(gp);
              TransferableDeviceInfo info = deviceList != null ? (TransferableDeviceInfo)deviceList.get(cp) : null;
              Logger2.debug("TransferLicense",
                      new StringBuilder("getChild, position: ").append(gp).append(", childPosition: ").append(cp).append(", ")
                      .append(info).toString());
              children.add(info);
          }
        }

        // The diff is computed while groups still holds the old items. The final list is then
        // cleared and refilled rather than reassigned, and the updates go to this adapter.
        DiffUtil.DiffResult result = DiffUtil.calculateDiff(new ExpandableDiffCallback(this, newGroups, 0));
        this.groups.clear();
        this.groups.addAll(newGroups);
        result.dispatchUpdatesTo(new AdapterListUpdateCallback(this));
    }
}
