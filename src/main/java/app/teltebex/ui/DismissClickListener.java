/*
 * Closes the popup window currently stored on the given app list fragment; ShowPopupRunnable
 * attaches it, wrapped in a debounced listener, to the popup's content view.
 */
package app.teltebex.ui;

import android.view.View;

public final class DismissClickListener implements View.OnClickListener {
    public final AppListFragment fragment;

    public DismissClickListener(AppListFragment appListFragment) {
        this.fragment = appListFragment;
    }

    @Override
    public void onClick(View view) {
        this.fragment.popupWindow.dismiss();
    }
}
