/*
 * Opens a single-choice dialog with three mode labels, preselecting the stored mode; choosing an
 * item goes to a DialogClickListener of kind 4 that is given this listener.
 */
package app.teltebex.ui;

import android.view.View;

import app.dialog.DialogButtonListener;
import app.dialog.DialogClickListener;
import app.dialog2.AdapterViewHolder;
import app.dialog2.DialogBuilder;
import category.CategorySelection;

public final class ModeChooserClickListener implements View.OnClickListener {
    public final AppListFragment fragment;
    public final AdapterViewHolder dialog;

    public ModeChooserClickListener(AppListFragment fragment, AdapterViewHolder dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        AppListFragment fragment = this.fragment;
        DialogBuilder dialogBuilder = new DialogBuilder(fragment.context);
        String[] stringArray = {fragment.getString(2131887287), fragment.getString(2131887288), fragment.getString(2131887289)};
        dialogBuilder.setTitle(2131888521);
        int mode = CategorySelection.getMode();
        DialogClickListener dialogClickListener = new DialogClickListener(this, 4);
        dialogBuilder.items = stringArray;
        dialogBuilder.itemsListener = dialogClickListener;
        // CategorySelection.getMode is used directly as the preselected index, so it is expected
        // to be 0, 1 or 2 to match the three labels.
        dialogBuilder.selectedIndex = mode;
        // Set so the builder shows the items as a choice list.
        dialogBuilder.hasItems = true;
        dialogBuilder.setPositiveButton(2131886632, new DialogButtonListener(22));
        dialogBuilder.show2();
    }
}
