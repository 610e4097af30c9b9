/*
 * Hides the tip view, clears the first-show flag and removes the demo row, then redraws the whole
 * list.
 */
package app.teltebex.ui;

import android.view.View;

import app.dialog2.AdapterViewHolder;
import app.prefs.PrefsHolder;

public final class DismissTipClickListener implements View.OnClickListener {
    public final AppListFragment fragment;
    public final AdapterViewHolder dialog;

    public DismissTipClickListener(AppListFragment fragment, AdapterViewHolder dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        this.dialog.setVisibility(2131362391, 8);
        AppListFragment fragment = this.fragment;
        // Keeps vpnItemPosition on the same header, which shifts up by one when a demo row
        // inserted at index 0 ahead of it is removed.
        fragment.vpnItemPosition = fragment.vpnItemPosition - 1;
        PrefsHolder.prefs.putBoolean("first_show_feature_demo_tip", false);
        fragment.items.remove(fragment.demoItem);
        fragment.adapter.notifyDataSetChanged();
    }
}
