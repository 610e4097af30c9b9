/*
 * Handles a click on the Chrome demo row. When Chrome is not selected, it shows a dialog instead.
 * When Chrome is selected, it opens the demo screen and clears the first-show flag so that
 * refreshStatus and showFeatureDemo stop offering the row.
 */
package app.teltebex.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.pelsavio.tmmssuite.consumer.wtp.contentshield.WebGuardDemoActivity;

import app.dialog.DialogButtonListener;
import app.dialog.DialogClickListener;
import app.dialog2.DialogBuilder;
import app.prefs.PrefsHolder;
import category.CategorySelection;

public final class ChromeDemoClickListener implements View.OnClickListener {
    public final AppListFragment fragment;

    public ChromeDemoClickListener(AppListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        AppListFragment fragment = this.fragment;
        if (!CategorySelection.isSelected("com.android.chrome")) {
            DialogBuilder dialog = new DialogBuilder(fragment.getActivity());
            dialog.setTitle(2131886968);
            dialog.setMessage(2131886967);
            dialog.setPositiveButton(2131887462, new DialogButtonListener(21));
            // The negative button is handed to DialogClickListener with the fragment and kind 3.
            dialog.setNegativeButton(2131888846, new DialogClickListener(fragment, 3));
            dialog.show2();
            return;
        }
        Context context = fragment.getActivity();
        String str = WebGuardDemoActivity.LOG_TAG;
        context.startActivity(new Intent(context, WebGuardDemoActivity.class));
        PrefsHolder.prefs.putBoolean("first_show_feature_demo_tip", false);
        // The row is removed from the list without notifying the adapter.
        fragment.items.remove(fragment.demoItem);
    }
}
