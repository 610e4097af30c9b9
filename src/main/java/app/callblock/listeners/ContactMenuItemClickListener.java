/*
 * Handles menu clicks in the action mode of the scam alert contact list, with the mode picking the
 * action. Mode 0 opens the contact flagged dirty in the edit screen and leaves selection mode. Any
 * other mode passes the list activity and a UI action function, built from this listener with mode
 * 3, to a helper.
 */
package app.callblock.listeners;

import android.content.Intent;
import android.view.ActionMode;
import android.view.MenuItem;

import app.callblock4.TripleKey;
import app.dialog.ActionModeCallback;

import com.pelsavio.callblock.ui.CallblockScamAlertListActivity;
import com.pelsavio.callblock.ui.EditScamAlertContactActivity;
import com.pelsavio.tmmssuite.consumer.license.ui.UiActionFunction;

import java.util.ArrayList;

public final class ContactMenuItemClickListener implements MenuItem.OnMenuItemClickListener {

    public final int mode;
    public final ActionModeCallback holder;

    public ContactMenuItemClickListener(ActionModeCallback holder, int mode) {
        this.mode = mode;
        this.holder = holder;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        switch (mode) {
            case 0:
                CallblockScamAlertListActivity activity = (CallblockScamAlertListActivity) holder.activity;
                ArrayList<TripleKey> items = activity.items;
                // The loop keeps the last item whose dirty flag is set, so when several are
                // flagged the final one in list order wins. If none is flagged, nothing happens.
                TripleKey dirtyItem = null;
                for (TripleKey it : items) {
                    if (it.dirty) {
                        dirtyItem = it;
                    }
                }
                if (dirtyItem != null) {
                    Intent intent = new Intent(activity, EditScamAlertContactActivity.class);
                    ArrayList<TripleKey> itemsList = activity.items;
                    // The extras carry the list position, the number from third, and the first and
                    // last names from first and second.
                    intent.putExtra("com.pelsavio.callblock.ui.EditScamAlertContactActivity.EXTRA_INDEX", itemsList.indexOf(dirtyItem));
                    intent.putExtra("com.pelsavio.callblock.ui.EditScamAlertContactActivity.EXTRA_NUMBER", dirtyItem.third);
                    intent.putExtra("com.pelsavio.callblock.ui.EditScamAlertContactActivity.EXTRA_FIRST", dirtyItem.first);
                    intent.putExtra("com.pelsavio.callblock.ui.EditScamAlertContactActivity.EXTRA_LAST", dirtyItem.second);
                    activity.startActivity(intent);
                    // After the editor starts, the list switches to selection mode 1 and finishes
                    // and clears any open action mode.
                    activity.setSelectionMode(1);
                    ActionMode actionMode = activity.actionMode;
                    if (actionMode != null) {
                        actionMode.finish();
                        activity.actionMode = null;
                    }
                }
                return true;
            default:
                androidx.transition.y_2.o((CallblockScamAlertListActivity) holder.activity, new UiActionFunction(this, 3));
                return true;
        }
    }
}
