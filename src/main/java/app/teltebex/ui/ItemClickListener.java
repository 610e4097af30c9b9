/*
 * Forwards a row click to the fragment's static error dialog helper, passing the row's closer
 * mode. The item's info must be non-null when the click happens, or reading closerMode fails.
 */
package app.teltebex.ui;

import android.view.View;

public final class ItemClickListener implements View.OnClickListener {
    public final AppListFragment fragment;
    public final ListItem item;

    public ItemClickListener(AppListFragment appListFragment, ListItem listItem) {
        this.fragment = appListFragment;
        this.item = listItem;
    }

    @Override
    public void onClick(View view) {
        AppListFragment.showErrorDialog(this.fragment, this.item.info.closerMode);
    }
}
