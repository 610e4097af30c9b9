/*
 * Flips the row's switch when the row is clicked. It reads the stored selection from the
 * VPN-specific or the plain check, depending on the app's vpnEnabled, and sets the switch to the
 * opposite. setChecked fires the switch's checked-change listener when the state actually changes.
 * The item's appItem must be non-null.
 */
package app.teltebex.ui;

import android.view.View;
import android.widget.Checkable;

import app.dialog2.AdapterViewHolder;
import category.CategorySelection;
import com.pelsavio.tmmspersonal.R;

public final class ToggleClickListener implements View.OnClickListener {
    public final ListItem holder;
    public final AdapterViewHolder viewHolder;

    public ToggleClickListener(ListItem listItem, AdapterViewHolder adapterViewHolder) {
        this.holder = listItem;
        this.viewHolder = adapterViewHolder;
    }

    @Override
    public void onClick(View view) {
        boolean selected;
        AppItem appItem = this.holder.appItem;
        if (appItem.vpnEnabled) {
            selected = CategorySelection.isVpnAppSelected(appItem.packageName);
        } else {
            selected = CategorySelection.isAppSelected(appItem.packageName);
        }
        ((Checkable) this.viewHolder.getView(R.id.onoff)).setChecked(!selected);
    }
}
