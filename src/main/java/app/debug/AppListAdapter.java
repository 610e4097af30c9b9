/*
 * Lists app entries, each with an icon, a title, an optional size-style figure taken from lastUsed
 * and a selection checkbox. Rows reuse inflated views through an AppItemViewHolder stored as the
 * view's tag. Each checkbox shows its entry's selected flag, which click handlers flip before
 * calling notifyDataSetChanged. getCheckedItems collects the selected entries for the clean and
 * optimize actions.
 */
package app.debug;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import app.settings.PreferenceHelper2;

import java.util.ArrayList;

public final class AppListAdapter extends BaseAdapter {

    /**
     * Holds only the holder of the row bound last, because getView reassigns it on every call.
     */
    public AppItemViewHolder holder;

    public ArrayList items;

    public final Context context;

    public final LayoutInflater inflater;

    /**
     * When true, each row bound afterwards gets a disabled checkbox. Rows already on screen change
     * only when they are bound again.
     */
    public boolean disabled = false;

    public AppListAdapter(Context context, ArrayList arrayList) {
        // The empty list made here is replaced by the caller's list a few lines down. The adapter
        // therefore reads and shows that same list rather than a copy.
        this.items = new ArrayList();
        this.items.clear();
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.items = arrayList;
        this.context = context;
    }

    public final ArrayList getCheckedItems() {
        ArrayList arrayList = new ArrayList();
        ArrayList checkedItems = this.items;
        if (checkedItems != null) {
            // Keeps the list order. The result is an empty list when items is null or when nothing
            // is selected.
            for (AppEntry next : (ArrayList<AppEntry>) checkedItems) {
                if (next.selected) {
                    arrayList.add(next);
                }
            }
        }
        return arrayList;
    }

    @Override
    public final int getCount() {
        return this.items.size();
    }

    @Override
    public final Object getItem(int i) {
        return this.items.get(i);
    }

    @Override
    public final long getItemId(int i) {
        // The position serves as the id, so an entry's id changes when the list changes.
        return (long) i;
    }

    @Override
    public final View getView(int i, View view, ViewGroup viewGroup) {
        AppEntry appEntry = (AppEntry) this.items.get(i);
        if (view == null) {
            view = this.inflater.inflate(2131558757, (ViewGroup) null);
            this.holder = new AppItemViewHolder();
            this.holder.iconView = (ImageView) view.findViewById(2131361930);
            this.holder.nameText = (TextView) view.findViewById(2131361938);
            this.holder.sizeText = (TextView) view.findViewById(2131363176);
            this.holder.checkBox = (CheckBox) view.findViewById(2131363368);
            view.setTag(this.holder);
        } else {
            this.holder = (AppItemViewHolder) view.getTag();
        }
        this.holder.iconView.setImageDrawable(appEntry.icon);
        this.holder.nameText.setText(appEntry.title);
        // The figure is hidden when dev mode is off on API levels above 23, or when dev mode is on
        // and lastUsed is zero or less. With dev mode off on API 23 or lower, it shows even at
        // zero.
        if (!PreferenceHelper2.isDevModeEnabled() && Build.VERSION.SDK_INT > 23 || PreferenceHelper2.isDevModeEnabled() && appEntry.lastUsed <= 0) {
            this.holder.sizeText.setVisibility(View.GONE);
        } else {
            this.holder.sizeText.setVisibility(View.VISIBLE);
            TextView textView = this.holder.sizeText;
            long c2 = appEntry.lastUsed;
            Context context2 = this.context;
            String str = "";
            // Shows the size with one decimal in GB, MB or KB, or in whole bytes
            if (c2 >= 1073741824) {
                float f = ((float) c2) / 1.07374182E9f;
                // Cuts the text to one decimal without rounding. For 1.99, the text becomes
                // "1.99000", the point is at index 1, and substring(0, 3) gives "1.9".
                int indexOf = String.valueOf(f).indexOf(".");
                Context context3 = context2;
                str = ((f + "000").substring(0, indexOf + 2) + context3.getString(2131887103));
            } else if (c2 >= 1048576) {
                float f2 = ((float) c2) / 1048576.0f;
                int indexOf2 = String.valueOf(f2).indexOf(".");
                Context context4 = context2;
                str = ((f2 + "000").substring(0, indexOf2 + 2) + context4.getString(2131887390));
            } else {
                Context context5 = context2;
                if (c2 >= 1024) {
                    float f3 = ((float) c2) / 1024.0f;
                    int indexOf3 = String.valueOf(f3).indexOf(".");
                    str = ((f3 + "000").substring(0, indexOf3 + 2) + context5.getString(2131887270));
                } else {
                    // Below 1024 the raw count is shown as it is, for example 512 followed by the
                    // unit string.
                    str = new StringBuilder().append(Long.toString(c2)).append(context5.getString(2131886532)).toString();
                }
            }
            textView.setText(str);
        }
        if (appEntry.selected) {
            this.holder.checkBox.setChecked(true);
        } else {
            this.holder.checkBox.setChecked(false);
        }
        if (this.disabled) {
            this.holder.checkBox.setEnabled(false);
        } else {
            this.holder.checkBox.setEnabled(true);
        }
        this.holder.checkBox.setVisibility(View.VISIBLE);
        return view;
    }
}
