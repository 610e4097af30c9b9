/*
 * Dispatches a dialog button press in ContentShieldActivity by kind: kind 0 selects Chrome and
 * offers the feature demo, kind 1 opens the permissions screen, and any other value turns on Web
 * Guard.
 */
package app.teltebex.ui;

import android.content.DialogInterface;
import android.content.Intent;

import com.pelsavio.tmmssuite.consumer.main.ui.permission.AllowPermissionsActivity;
import com.pelsavio.tmmssuite.consumer.wtp.contentshield.ContentShieldActivity;

import category.CategorySelection;

public final class ContentShieldDialogListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final ContentShieldActivity activity;

    public ContentShieldDialogListener(ContentShieldActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    public final void onClick(DialogInterface dialog, int i) {
        ContentShieldActivity activity = this.activity;
        switch (this.kind) {
            case 0: {
                AppListFragment fragment = activity.pageState;
                // Chrome is marked selected before showFeatureDemo, so the demo-row condition in
                // refreshStatus also holds afterwards.
                CategorySelection.store.putBoolean("com.android.chrome", true);
                fragment.showFeatureDemo(activity);
                dialog.dismiss();
                return;
            }
            case 1: {
                String str = ContentShieldActivity.LOG_TAG;
                Intent intent = new Intent(activity, AllowPermissionsActivity.class);
                // The extra tells the permissions screen that the request came from content
                // shield.
                intent.putExtra("is_source", "from_content_shield");
                activity.startActivity(intent);
                return;
            }
            default: {
                // Web Guard is turned on, and the list is redrawn only if the fragment's view has
                // already built its adapter.
                activity.views.setWebGuardEnabled(true);
                AppListFragment fragment = activity.pageState;
                if (fragment.adapter != null) {
                    fragment.adapter.notifyDataSetChanged();
                    return;
                }
                return;
            }
        }
    }
}
