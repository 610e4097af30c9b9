/*
 * Feeds an expandable list of RecentAppInfo rows: groups supplies one header per position and
 * children holds the matching list of items at the same index, with addItem and sortBy working
 * only on the list at index 0. Items enter through addItem and leave through removeItem, and
 * changes are followed by notifyDataSetChanged, which first rewrites the footer host's item count
 * and total size labels, may store them in preferences, and only then lets the list redraw. Row
 * binding asks filterHost for the current sort type, choosing a frequency label for SortType.Freq
 * and a date label otherwise.
 */
package app.crash;

import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import androidx.fragment.app.FragmentActivity;

import app.guide.listener.DebouncedClickListener;
import app.info.AppComparator;
import app.info.RecentAppInfo;
import app.log.AppGlobals;
import app.log.Logger2;
import app.prefs.PrefsHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class AppListAdapter3 extends BaseExpandableListAdapter {
    /**
     * Used to resolve the frequency label strings in getChildView.
     */
    public FragmentActivity activity;
    /**
     * Supplies the current sort type and ascending flag; it is read without a null check by
     * addItem when sortNow is true and by every child bind that reaches item data.
     */
    public AppUsageFragment filterHost; // filter
    /**
     * May be null, in which case notifyDataSetChanged skips the footer update and only notifies
     * observers.
     */
    public AppUsageFragment footerHost; // footer
    /**
     * Its size is the group count; every group position must also index a list in children, since
     * the count, size and bind methods read both.
     */
    public ArrayList groups;
    public LayoutInflater inflater;
    /**
     * One list of items per group, in the same order as groups.
     */
    public ArrayList<ArrayList<RecentAppInfo>> children;

    /**
     * A null item is ignored with no notification; any other item goes into the first group's
     * list, so children must already hold at least one list.
     */
    public final void addItem(RecentAppInfo recentAppInfo, boolean sortNow) {
        if (recentAppInfo == null) {
            return;
        }
        ((List<RecentAppInfo>) this.children.get(0)).add(recentAppInfo);
        // sortBy notifies observers itself, so this branch does not call notifyDataSetChanged a
        // second time.
        if (sortNow) {
            AppUsageFragment filter = this.filterHost;
            sortBy(filter.getCurrentSortType(), filter.ascending);
        } else {
            this.notifyDataSetChanged();
        }
    }

    /**
     * Scans every group for entries whose pkgName equals the argument; the break leaves only the
     * current group, so at most one entry per group is removed, observers are notified once per
     * removal, and nothing is notified when no entry matches. Stored pkgName values must be
     * non-null because equals is called on them.
     */
    public final void removeItem(String pkgName) {
        for (int i = 0; i < this.groups.size(); i++) {
            // Iterate through children
            for (int j = 0; j < ((List) this.children.get(i)).size(); j++) {
                // Match package name
                if (((RecentAppInfo) ((List) this.children.get(i)).get(j)).pkgName.equals(pkgName)) {
                    // Remove the found item
                    ((List<?>) this.children.get(i)).remove(j);
                    notifyDataSetChanged();
                    break; // Exit the inner loop after removal
                }
            }
        }
    }

    /**
     * Adds up codeSize over every child of every group in a long; for example, two items of 1000
     * and 2500 give 3500, and an empty groups list gives 0.
     */
    public final long getTotalSize() {
        int groupCount = this.groups.size();
        long totalSize = 0;
        for (int i = 0; i < groupCount; i++) {
            int childCount = this.getChildrenCount(i);
            for (int j = 0; j < childCount; j++) {
                totalSize += ((RecentAppInfo) this.getChild(i, j)).codeSize;
            }
        }
        return totalSize;
    }

    /**
     * Counts children across all groups; empty groups add nothing and an empty groups list gives
     * 0.
     */
    public final int getItemCount() {
        int groupCount = this.groups.size();
        int i, count = 0;
        for (i = 0; i < groupCount; i++) {
            count += this.getChildrenCount(i);
        }
        return count;
    }

    /**
     * Chooses by the enum ordinal, so reordering SortType constants changes which comparator each
     * type gets. Only the first group's list is sorted; ordinals 0 to 2 use direction 1 when
     * ascending and -1 otherwise, and an ordinal without a case leaves the list as it is and sends
     * no notification.
     */
    public final void sortBy(SortType sortType, boolean ascending) {
        switch (sortType.ordinal()) {
            case 0: {
                List list = (List) children.get(0);
                AppComparator comparator = new AppComparator((byte) 0, 3);
                comparator.direction = 1;
                comparator.direction = ascending ? 1 : -1;
                Collections.sort(list, comparator);
                this.notifyDataSetChanged();
                return;
            }
            case 1: {
                List list = (List) children.get(0);
                AppComparator comparator = new AppComparator((byte) 0, 5);
                comparator.direction = 1;
                comparator.direction = ascending ? 1 : -1;
                Collections.sort(list, comparator);
                this.notifyDataSetChanged();
                return;
            }
            case 2: {
                List list = (List) children.get(0);
                AppComparator comparator = new AppComparator((byte) 0, 4);
                comparator.direction = 1;
                comparator.direction = ascending ? 1 : -1;
                Collections.sort(list, comparator);
                this.notifyDataSetChanged();
                return;
            }
            case 3: {
                List list = (List) children.get(0);
                AppComparator comparator = new AppComparator((byte) 0, 6);
                comparator.direction = 1;
                // This case is inverted: ascending true sets direction -1 and false sets 1.
                comparator.direction = !ascending ? 1 : -1;
                Collections.sort(list, comparator);
                this.notifyDataSetChanged();
            }
        }
    }

    @Override
    public final Object getChild(int groupPosition, int childPosition) {
        return ((List) this.children.get(groupPosition)).get(childPosition);
    }

    /**
     * The id is just the position inside its group, so children in different groups share ids and
     * an item's id changes when sorting moves it.
     */
    @Override
    public final long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    /**
     * Reuses convertView and its tagged holder when given; otherwise inflates a row, binds a
     * holder and stores it as the tag so later calls skip the lookups.
     */
    @Override
    public final View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        AppItemViewHolder holder;
        if (convertView == null) {
            convertView = this.inflater != null ? this.inflater.inflate(2131558524, null)
                : null;
            holder = (AppItemViewHolder) AppItemViewHolder.bind(convertView);
            convertView.setTag(holder);
        } else {
            holder = (AppItemViewHolder) convertView.getTag();
        }
        // Fresh listeners are attached on each bind because a recycled row may now stand for
        // another position; they are set before the bounds check, so even a row left unfilled gets
        // listeners for the requested position.
        holder.checkBox.setOnCheckedChangeListener(new ChildCheckListener(this, groupPosition, childPosition));
        holder.row.setOnClickListener(new DebouncedClickListener(new ChildClickListener2(this, groupPosition, childPosition)));
        // A position past the current lists returns the view without rebinding it, so it keeps
        // whatever it last showed.
        if (groupPosition >= this.children.size() || this.children.get(groupPosition) == null || childPosition >= ((List) this.children.get(groupPosition)).size()) {
            return convertView;
        }
        RecentAppInfo recentAppInfo = (RecentAppInfo) ((List) this.children.get(groupPosition)).get(childPosition);
        holder.summaryText.setText(2131887255);
        holder.titleText.setText(recentAppInfo.appName);
        holder.icon.setImageDrawable(recentAppInfo.icon);
        holder.sizeText.setText(Logger2.formatSize(recentAppInfo.codeSize));
        // The check listener is already attached, so this call can reach ChildCheckListener when
        // the recycled box's state differs from enabled.
        holder.checkBox.setChecked(recentAppInfo.enabled);
        if (SortType.Freq == this.filterHost.getCurrentSortType()) {
            // The level is recomputed from lastUsedTime on every bind and written back onto the
            // item.
            recentAppInfo.frequency = RecentAppInfo.frequencyLevel(recentAppInfo.lastUsedTime);
            String string = "";
            // Levels 1 to 4 map to cases 0 to 3, so level 2 selects the second string; any other
            // level leaves the string empty.
            switch (recentAppInfo.frequency - 1) {
                case 0: {
                    string = this.activity.getString(2131888693);
                    break;
                }
                case 1: {
                    string = this.activity.getString(2131888695);
                    break;
                }
                case 2: {
                    string = this.activity.getString(2131888696);
                    break;
                }
                case 3: {
                    string = this.activity.getString(2131888694);
                }
            }
            // An empty label hides the date text with GONE, removing it from the layout.
            if (TextUtils.isEmpty(string)) {
                holder.dateText.setVisibility(8);
            } else {
                holder.dateText.setVisibility(0);
                // Rows whose isSystemApp is true show the frequency label and a visible checkbox;
                // the rest show a fixed string and an INVISIBLE checkbox that still keeps its
                // space.
                if (recentAppInfo.isSystemApp()) {
                    holder.dateText.setText(string);
                    holder.checkBox.setVisibility(0);
                } else {
                    holder.dateText.setText(2131887477);
                    holder.checkBox.setVisibility(4);
                }
            }
            return convertView;
        }
        // For every sort type other than Freq the date text is always made visible, then filled in
        // one of two ways depending on isSystemApp.
        holder.dateText.setVisibility(0);
        if (recentAppInfo.isSystemApp()) {
            // Uses the device's date format taken from the app-wide context rather than from the
            // activity.
            holder.dateText.setText(DateFormat.getDateFormat(AppGlobals.appContext).format(recentAppInfo.dataSize));
            holder.checkBox.setVisibility(0);
            return convertView;
        }
        holder.dateText.setText(2131887477);
        holder.checkBox.setVisibility(4);
        return convertView;
    }

    /**
     * Throws if groupPosition has no list in children.
     */
    @Override
    public final int getChildrenCount(int groupPosition) {
        return ((List) this.children.get(groupPosition)).size();
    }

    @Override
    public final Object getGroup(int groupPosition) {
        return this.groups.get(groupPosition);
    }

    @Override
    public final int getGroupCount() {
        return this.groups.size();
    }

    @Override
    public final long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /**
     * Group headers show no data from groups; the only binding is a click listener on the holder's
     * view, rebuilt on each call with this adapter.
     */
    @Override
    public final View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = this.inflater.inflate(2131558530, null);
            holder.view = convertView.findViewById(2131363116);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.view.setOnClickListener(new DebouncedClickListener(new PreInstalledClickListener(this)));
        return convertView;
    }

    @Override
    public final boolean hasStableIds() {
        return true;
    }

    @Override
    public final boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * The footer labels are rewritten before observers hear of the change, so they agree with the
     * list when it redraws.
     */
    @Override
    public final void notifyDataSetChanged() {
        if (this.footerHost != null) {
            AppUsageFragment footer = this.footerHost;
            // Count and size both come from the footer host's own adapter reference, not from this
            // adapter directly.
            footer.statusText.setText("" + footer.adapter.getItemCount());
            footer.hintText.setText(Logger2.formatSize(footer.adapter.getTotalSize()));
            // The figures are stored in preferences only while the footer's action button is
            // enabled.
            if (footer.actionButton.isEnabled()) {
                int count = footer.adapter.getItemCount();
                PrefsHolder.store.putInt("app_man_down_app_num", count);
                long size = footer.adapter.getTotalSize();
                PrefsHolder.store.putLong("app_man_down_app_size", size);
            }
        }
        super.notifyDataSetChanged();
    }
}
