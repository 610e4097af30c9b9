/*
 * Base for screens that add apps to an approved list. Subclasses supply the item list and the
 * approve operations, while this class sets the title, offers a menu that opens a confirmation
 * dialog, and reloads the items on every resume. The AddFrom value of 1, 2 or 3 picks the screen
 * title and the confirmation text, and any other value keeps the default title. Selection mode
 * runs through an action mode whose title shows the selected count.
 */
package com.pelsavio.tmmssuite.consumer.scanner.privacy;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;

import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.pelsavio.tmmspersonal.R;
import com.pelsavio.tmmssuite.tracker.TrackedListActivity;

import java.util.HashSet;

public abstract class PrivacyAddApprovalActivity extends TrackedListActivity {

    /**
     * Copied from the AddFrom extra in onCreate; it is 0 when the extra is missing.
     */
    protected int addSource = 0;
    /**
     * Created in onCreate, so startSelectionMode must not run before it.
     */
    protected HashSet selectedItems = null;
    protected boolean selectionMode = false;
    protected ActionMode actionMode = null;

    protected Handler handler = new Handler();

    protected abstract boolean approveAt(int position);
    protected abstract boolean approveAll();
    protected abstract int getItemCount();
    protected abstract void reloadItems();

    /**
     * Formats the selected-item count into the title string resource, so the title shows
     * selectedItems' size at the moment selection starts.
     */
    protected void startSelectionMode() {
        actionMode = startActionMode(new ActionModeCallback(this));
        int count = selectedItems.size();
        String title = String.format(getString(2131231013), String.valueOf(count));
        actionMode.setTitle(title);
        selectionMode = true;
    }

    protected void finishSelectionMode() {
        if (actionMode != null) {
            actionMode.finish();
            actionMode = null;
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back pressed while selection mode is flagged only ends the action mode and is consumed,
        // so the activity stays open.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && selectionMode) {
            // close selection mode first
            finishSelectionMode();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(2130903176);

        addSource = getIntent().getIntExtra("AddFrom", 0);

        if (addSource == 1) {
            getSupportActionBar().setTitle(2131231328);
        }
        // from installed apps
        else if (addSource == 2) {
            getSupportActionBar().setTitle(2131231387);
        } else if (addSource == 3) {
            getSupportActionBar().setTitle(2131231342);
        }

        getListView().setEmptyView(findViewById(R.id.empty_layout));
        selectedItems = new HashSet();
    }

    /**
     * Id 263 is an indeterminate progress dialog that cannot be cancelled. Id 264 asks for
     * confirmation with text picked by addSource, and any value other than 1 or 2 gets the third
     * message.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case 263:
                final ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(this.getString(2131231368));
                progressDialog.setIndeterminate(true);
                progressDialog.setCancelable(false);
                break;
            case 264:
                String message;
                if (addSource == 1) {
                    message = getString(2131231374);
                }
                else if (addSource == 2) {
                    message = getString(2131231388);
                }
                else {
                    message = getString(2131231375);
                }
                dialog = new AlertDialog.Builder(this).setTitle(2131231097).setMessage(message)
                        .setPositiveButton(2131231989, new ConfirmListener(this))
                        .setNegativeButton(2131231090, new CancelListener(this)).create();
                break;
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The submenu with ids 11 and 12 is added only when there are items, so an empty list
        // shows no approve action.
        if (getItemCount() > 0) {
            SubMenu subMenu = menu.addSubMenu(2131231096);
            subMenu.add(Menu.NONE, 11, 0, 2131231096);
            subMenu.add(Menu.NONE, 12, 0, 2131231090);
            subMenu.getItem().setIcon(2130837654).setShowAsAction(
                    MenuItem.SHOW_AS_ACTION_ALWAYS);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            // Item 11 opens confirmation dialog 264, while item 12 and the home button close the
            // screen.
            case 11:
                showDialog(264);
                break;
            case 12:
                finish();
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Reloading on each resume refreshes the list after the user returns from other screens.
     * Subclasses create their adapters in onCreate, which runs before the first onResume.
     */
    @Override
    public void onResume() {
        super.onResume();
        reloadItems();
    }
}
