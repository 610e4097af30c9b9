/*
 * Backs an expandable list of apps split into two groups by each item's enabled2 flag: group 0
 * holds items with it false, group 1 items with it true. Items arrive through addItem, which also
 * keeps per-group counters in the group's AppViewHolder, with position used as the item count and
 * timestamp as the summed cacheSize; removePackage reverses those counters. getChildView and
 * getGroupView render rows and headers from recycled views, and every change ends in
 * notifyDataSetChanged so the list redraws. groups and childLists need one entry per group, at
 * matching indices, before any item is added.
 */
package app.crash;

import com.pelsavio.tmmspersonal.R;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.dispatch.ComparatorFactory;
import app.guide.listener.DebouncedClickListener;
import app.info.AppViewHolder;
import app.info.BaseAppInfo;
import app.info.ToggleAppInfo;
import app.log.Logger2;

import com.pelsavio.appmanager.ui.PreInstalledAppsActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class AppListAdapter extends BaseExpandableListAdapter {
    /**
     * Context for the string lookups in getChildView.
     */
    public PreInstalledAppsActivity activity;

    // Group headers, one AppViewHolder per group
    public ArrayList groups;

    // One list of apps per group, indexed like groups
    public ArrayList childLists;

    /**
     * Inflates both child rows and group headers.
     */
    public LayoutInflater inflater;

    /**
     * Appends the item to its group's list, creating that list if the slot is null, then raises
     * the header counters. Example: a group at count 3 and size 1000 that receives an item with
     * cacheSize 500 ends at count 4 and size 1500. With sort true every group is re-sorted, which
     * also redraws; otherwise only a redraw is requested, so a batch can be added unsorted and
     * ordered once with sortAll.
     */
    public final void addItem(ToggleAppInfo toggleAppInfo, boolean sort) {
        int group = toggleAppInfo.enabled2 ? 1 : 0;
        List list = (List) this.childLists.get(group);
        if (list == null) {
            list = new ArrayList();
            this.childLists.set(group, list);
        }
        list.add(toggleAppInfo);
        int count = ((AppViewHolder) this.groups.get(group)).position + 1;
        long size = ((AppViewHolder) this.groups.get(group)).timestamp + toggleAppInfo.cacheSize;
        ((AppViewHolder) this.groups.get(group)).position = count;
        ((AppViewHolder) this.groups.get(group)).timestamp = size;
        if (sort) {
            sortAll();
        } else {
            notifyDataSetChanged();
        }
    }

    /**
     * Sums cacheSize over every child of every group by walking the lists themselves, so the
     * result does not depend on the counters kept in the group headers.
     */
    public final long totalSize() {
        long total = 0;
        for (int i = 0; i < this.groups.size(); i++) {
            for (int j = 0; j < ((List) this.childLists.get(i)).size(); j++) {
                total += ((ToggleAppInfo) ((List) this.childLists.get(i)).get(j)).cacheSize;
            }
        }
        return total;
    }

    /**
     * In each group, removes the first item whose pkgName equals packageName and subtracts it from
     * that group's count and size; later duplicates in the same group stay. A redraw is requested
     * once at the end, even when nothing matched.
     */
    public final void removePackage(String packageName) {
        for (int i = 0; i < this.groups.size(); i++) {
            int j = 0;
            while (true) {
                if (j < ((List) this.childLists.get(i)).size()) {
                    BaseAppInfo appInfo = (ToggleAppInfo) ((List) this.childLists.get(i)).get(j);
                    if (appInfo.pkgName.equals(packageName)) {
                        ((List) this.childLists.get(i)).remove(j);
                        int count = ((AppViewHolder) this.groups.get(i)).position - 1;
                        long size = ((AppViewHolder) this.groups.get(i)).timestamp - appInfo.cacheSize;
                        ((AppViewHolder) this.groups.get(i)).position = count;
                        ((AppViewHolder) this.groups.get(i)).timestamp = size;
                        // Stops scanning this group after its first match; the outer loop goes on
                        // to the next group.
                        break;
                    }
                    j++;
                } else {
                    break;
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Sorts each group's list in place with a fresh ComparatorFactory(1) comparator, then redraws
     * once for all groups.
     */
    public final void sortAll() {
        for (int i = 0; i < this.groups.size(); i++) {
            Collections.sort((List) this.childLists.get(i), new ComparatorFactory(1));
        }
        notifyDataSetChanged();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return ((List) this.childLists.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // A child's id is its position within its group.
        return (long) childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup viewGroup) {
        AppRowHolder appRowHolder;
        Context context;
        // A null view means there is no recycled row; the new row's views are looked up once and
        // kept in an AppRowHolder tag so recycled rows skip findViewById.
        if (view == null) {
            appRowHolder = new AppRowHolder();
            view = this.inflater.inflate(R.layout.adapter_pre_installed_app_item, (ViewGroup) null);
            appRowHolder.title = (TextView) view.findViewById(R.id.app_title);
            appRowHolder.icon = (ImageView) view.findViewById(R.id.app_icon);
            appRowHolder.detail = (TextView) view.findViewById(R.id.item_detail);
            appRowHolder.actionButton = (Button) view.findViewById(R.id.app_action_button);
            view.setTag(appRowHolder);
        } else {
            appRowHolder = (AppRowHolder) view.getTag();
        }
        ToggleAppInfo toggleAppInfo = (ToggleAppInfo) ((List) this.childLists.get(groupPosition)).get(childPosition);
        StringBuilder sb = new StringBuilder();
        context = this.activity;
        // BackgroundTask sets isUpdated when it finds a running process for the package; only
        // then, and only below API 26, the detail line also shows the memory size that
        // BackgroundTask stored in cacheSize.
        if (toggleAppInfo.isUpdated) {
            sb.append(context.getString(R.string.manager_app_detail_upgraded_app));
            if (Build.VERSION.SDK_INT < 26) {
                sb.append(", ");
                sb.append(context.getString(R.string.manager_app_cpu_cache_size));
                sb.append(": ");
                sb.append(Logger2.formatSize(toggleAppInfo.cacheSize));
            }
        } else {
            sb.append(context.getString(R.string.manager_app_detail_system_app));
        }
        appRowHolder.title.setText(toggleAppInfo.appName);
        appRowHolder.icon.setImageDrawable(toggleAppInfo.icon);
        appRowHolder.detail.setText(sb.toString());
        // The button label names the action that would flip enabled2.
        if (toggleAppInfo.enabled2) {
            appRowHolder.actionButton.setText(R.string.os_settings_card_disable_title);
        } else {
            appRowHolder.actionButton.setText(R.string.os_settings_card_enable_title);
        }
        // A new listener is attached on every bind so that a recycled row's button acts on the
        // item now shown, not the one the row was first built for.
        appRowHolder.actionButton.setOnClickListener(new DebouncedClickListener(new PreInstalledAppClickListener(this, toggleAppInfo)));
        return view;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return ((List) this.childLists.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this.groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this.groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return (long) groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup viewGroup) {
        ToggleHeaderHolder toggleHeaderHolder;
        // Same recycling as getChildView, with the ToggleHeaderHolder bound once and kept as the
        // view's tag.
        if (view == null) {
            View inflate = this.inflater == null ? null : this.inflater.inflate(R.layout.v1_cell_multiline_toggle_header_view_holder, (ViewGroup) null);
            toggleHeaderHolder = ToggleHeaderHolder.bind(inflate, isExpanded);
            view = inflate;
            view.setTag(toggleHeaderHolder);
        } else {
            toggleHeaderHolder = (ToggleHeaderHolder) view.getTag();
        }
        AppViewHolder appViewHolder = (AppViewHolder) this.groups.get(groupPosition);
        // The header shows the group title and its item count from the position counter, and the
        // view is stored back on the group's AppViewHolder.
        if (appViewHolder != null) {
            toggleHeaderHolder.primaryText.setText(appViewHolder.title + ":");
            toggleHeaderHolder.secondaryText.setText("" + appViewHolder.position);
            appViewHolder.itemView = view;
        }
        return view;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
