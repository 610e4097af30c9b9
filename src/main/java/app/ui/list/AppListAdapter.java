/*
 * Drag-sortable RecyclerView adapter for TripleKey rows. onCreateViewHolder inflates the
 * configured layout, wires touch, click and long-click listeners around a handle view, and caches
 * the child views in an AppViewHolder. onBindViewHolder fills the title and subtitle from the item
 * and shows or hides the checkbox and icon by flag. It also makes invisible the row whose id
 * equals hiddenItemId.
 */
package app.ui.list;

import app.teltebex.ui.ToggleCheckListener;
import app.teltebex.ui.TouchListener;
import app.callblock4.TripleKey;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.dragsort.DragSortAdapter;
import app.dragsort.HandleTouchListener;
import app.dragsort.ItemClickListener;
import app.dragsort.ItemLongClickListener;

public final class AppListAdapter extends DragSortAdapter<TripleKey> {
    public boolean checkable;
    public String labelFormat;
    public int layoutResId;
    public boolean showIcon;
    public int touchViewId;

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int index) {
        AppViewHolder holder = (AppViewHolder) viewHolder;
        // The item id is stored first, so the visibility check below compares this row's id.
        holder.itemId = getItemId(index);
        // INVISIBLE for the hidden item, VISIBLE otherwise
        holder.itemView.setVisibility(hiddenItemId == holder.itemId ? 4 : 0);
        holder.item = dragStartCallback;
        TripleKey item = (TripleKey) items.get(index);
        Object[] objArr = new Object[]{item.second, ((TripleKey) items.get(index)).first};
        // labelFormat gets second, then first, as arguments: "%s (%s)" with second "Mail" and
        // first "mail.app" gives "Mail (mail.app)".
        String format = String.format(labelFormat, objArr);
        TextView textView = holder.titleView;
        textView.setText(format);
        item = (TripleKey) items.get(index);
        format = item.third;
        textView = holder.subtitleView;
        textView.setText(format);

        if (checkable) {
            // 0 is VISIBLE and 8 is GONE, so a hidden checkbox or icon takes up no space.
            holder.checkBox.setVisibility(0);
        } else {
            holder.checkBox.setVisibility(8);
        }

        if (showIcon) {
            holder.iconView.setVisibility(0);
        } else {
            holder.iconView.setVisibility(8);
        }

        holder.checkBox.setChecked(((TripleKey) items.get(index)).dirty);
        // Set after setChecked, so restoring this item's state does not go through the new
        // listener.
        holder.checkBox.setOnCheckedChangeListener(new ToggleCheckListener(this, holder, 1));
        // The tag lets listeners reach the bound item from the row view.
        holder.itemView.setTag(items.get(index));
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
        AppViewHolder viewHolder = new AppViewHolder(itemView);
        // touchViewId must exist in the layout; otherwise this returns null and the next call
        // throws.
        View touchArea = itemView.findViewById(this.touchViewId);
        viewHolder.touchArea = touchArea;

        touchArea.setOnTouchListener(new HandleTouchListener(viewHolder, itemView));
        itemView.setOnClickListener(new ItemClickListener(viewHolder));

        // When the handle is the row itself, the row keeps only the handle and click listeners;
        // otherwise it also gets long-click and an extra touch listener.
        if (itemView != touchArea) {
            itemView.setOnLongClickListener(new ItemLongClickListener(viewHolder));
            itemView.setOnTouchListener(new TouchListener(viewHolder, 2));
        }

        viewHolder.checkBox = (CheckBox) itemView.findViewById(2131362119);
        viewHolder.titleView = (TextView) itemView.findViewById(2131364103);
        viewHolder.subtitleView = (TextView) itemView.findViewById(2131364118);
        viewHolder.iconView = (ImageView) itemView.findViewById(2131362792);
        return viewHolder;
    }
}
