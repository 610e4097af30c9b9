/*
 * Backs a list of AppItem rows, each showing an icon, a label and a check box. The box's checked
 * state mirrors the item, and its enabled state follows the adapter-wide disabled flag. Rows are
 * recycled: a row is inflated only when no convertView is given, and its looked-up views are kept
 * in an AppItemHolder tag for reuse.
 */
package app.evrivo.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import app.billing2.AppItem;

import java.util.ArrayList;

public final class AppListAdapter extends BaseAdapter {
    public boolean disabled;
    public LayoutInflater inflater;
    /**
     * Raw list whose every element must be an AppItem, since getView casts it.
     */
    public ArrayList items;
    public AppItemHolder holder;

    @Override // android.widget.Adapter
    public final int getCount() {
        return this.items.size();
    }

    @Override // android.widget.Adapter
    public final Object getItem(int i) {
        return this.items.get(i);
    }

    @Override // android.widget.Adapter
    public final long getItemId(int i) {
        // The position doubles as the id, so ids do not stay with an item when the list changes.
        return i;
    }

    @Override // android.widget.Adapter
    public final View getView(int i, View view, ViewGroup viewGroup) {
        AppItem appItem = (AppItem) this.items.get(i);
        if (view == null) {
            view = this.inflater.inflate(2131558510, (ViewGroup) null);
            this.holder = new AppItemHolder();
            this.holder.icon = (ImageView) view.findViewById(2131362523);
            this.holder.title = (TextView) view.findViewById(2131362432);
            this.holder.checkBox = (CheckBox) view.findViewById(2131362154);
            view.setTag(this.holder);
        } else {
            this.holder = (AppItemHolder) view.getTag();
        }
        this.holder.icon.setImageDrawable(appItem.icon);
        this.holder.title.setText(appItem.label);
        // Both branches set the box explicitly because a recycled row still carries the previous
        // item's state; the enabled branch below does the same.
        if (appItem.checked) {
            this.holder.checkBox.setChecked(true);
        } else {
            this.holder.checkBox.setChecked(false);
        }
        if (this.disabled) {
            this.holder.checkBox.setEnabled(false);
        } else {
            this.holder.checkBox.setEnabled(true);
        }
        return view;
    }
}
