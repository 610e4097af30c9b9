/*
 * Shows one of four stored number lists (call or text, black or white), chosen by the intent
 * extras and the action-bar spinner, loaded by a CursorLoader from a provider URI and bound by a
 * cursor adapter. A long press starts an action mode in which taps toggle row ids in a shared
 * selection set. That set drives the row backgrounds, the edit item and the delete task. The add
 * dialog opens an import or manual-entry screen, but first checks the runtime permission the
 * chosen source needs, then requests it or shows a tappable alert bar. The pending permission name
 * is saved to shared preferences on stop and cleared on back and on destroy, and deletions run in
 * AsyncTasks behind a progress dialog before the loader is restarted.
 */
package com.pelsavio.tmmssuite.consumer.antispam;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import com.pelsavio.tmmspersonal.R;
import com.pelsavio.tmmssuite.antispam.provider.AntiSpamProvider;
import com.pelsavio.tmmssuite.consumer.main.ui.Tutorial.PermissionTutorialActivity;
import com.pelsavio.tmmssuite.settings.AppSettings;
import com.pelsavio.tmmssuite.tracker.Tracker;
import com.pelsavio.tmmssuite.util.PermissionUtil;
import com.pelsavio.uicomponent.dialog.AlertDialogBuilder;

import java.util.HashSet;

public class BWListActivity extends AntiSpamBaseActivity implements LoaderManager.LoaderCallbacks,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, ActionBar.OnNavigationListener,
        ActionMode.Callback {
    /**
     * Columns read by the loader; "_id" is required by the cursor adapter and is read by bindView
     * to match rows against the selection.
     */
    private static final String[] projection = new String[] { "_id", "UserName", "UserNumber" };

    /**
     * Permission needed by the last add choice that was not yet granted, or null; read by the
     * alert bar click and by onResume, and persisted across stops.
     */
    private String pendingPermission;
    private ListView listView;
    private RelativeLayout addButton;
    private TextView addLabel;
    private ImageView addIcon;
    private RelativeLayout permAlertBar;
    private ContactCursorAdapter adapter;
    private ActionMode actionMode;
    /**
     * Row ids selected while the action mode is open; emptied in onDestroyActionMode, so it is
     * empty whenever actionMode is null.
     */
    private HashSet<Long> selectedIds = new HashSet<Long>();
    /**
     * 201 selects the black list; any other value, 200 from the spinner, selects the white list.
     */
    private int blockListType;
    /**
     * 100 selects the call lists; any other value selects the text lists.
     */
    private int callTextBlock;
    /**
     * Derived from blockListType and callTextBlock by getListUri, so it must be recomputed
     * whenever either of them changes.
     */
    private Uri listUri;

    private SharedPreferences prefs = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);

        setContentView(R.layout.contactlist_add);

        // Defaults apply only when extras exist; with no extras both fields stay 0, which the
        // comparisons below treat as white list and text list.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            blockListType = extras.getInt("block_list_type", 201);
            callTextBlock = extras.getInt("call_text_block", 100);
        }
        listUri = getListUri();

        addButton = (RelativeLayout) findViewById(R.id.rl_add_item);
        addLabel = (TextView) findViewById(R.id.tv_add);
        addIcon = (ImageView) findViewById(R.id.iv_add);

        permAlertBar = (RelativeLayout) findViewById(R.id.perm_alert_bar);
        permAlertBar.setVisibility(View.GONE);
        // If AppSettings says this permission was already requested once, the user is sent to the
        // tutorial screen; otherwise the request is made now and marked as requested, so the next
        // tap goes to the tutorial.
        permAlertBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (pendingPermission != null) {
                    if (AppSettings.isPermissionRequested(pendingPermission)) {
                        showPermissionTutorial(pendingPermission);
                    } else {
                        requestPermission(pendingPermission);
                        AppSettings.setPermissionRequested(pendingPermission);
                    }
                }
            }
        });

        {
            // Spinner positions match onNavigationItemSelected: position 0 is the black list
            // (201), position 1 the white list (200).
            ArrayAdapter<CharSequence> spinnerAdapter = ArrayAdapter.createFromResource(getSupportActionBar().getThemedContext(),
                    R.array.white_black_list, com.facebook.android.R.layout.sherlock_spinner_item);
            spinnerAdapter.setDropDownViewResource(com.facebook.android.R.layout.sherlock_spinner_dropdown_item);
            getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
            getSupportActionBar().setListNavigationCallbacks(spinnerAdapter, this);

            if (blockListType == 200) {
                getSupportActionBar().setSelectedNavigationItem(1);
            } else {
                getSupportActionBar().setSelectedNavigationItem(0);
            }
        }

        if (blockListType == 201) {
            getSupportActionBar().setTitle(R.string.black_list);
        } else {
            getSupportActionBar().setTitle(R.string.white_list);
        }

        adapter = new ContactCursorAdapter();
        listView = (ListView) findViewById(android.R.id.list);
        // Selection is tracked in selectedIds rather than in the list's checked state; bindView
        // paints rows from that set.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(adapter);
        listView.setOnItemLongClickListener(this);
        listView.setOnItemClickListener(this);

        // Loader id 0 is the same id that reloadList restarts.
        getSupportLoaderManager().initLoader(0x00, null, this);

        // Restores the permission name written by onStop, so onResume can show the alert bar again
        // after the activity is recreated.
        this.prefs = getSharedPreferences("share_bwlist_permission", Context.MODE_PRIVATE);
        if (this.prefs != null) {
            pendingPermission = this.prefs.getString("share_permission_name", null);
        }
    }

    @Override
    public void onDestroy() {
        // Clears the stored name so a later fresh start shows no alert bar.
        if (this.prefs != null) {
            pendingPermission = null;
            this.prefs.edit().putString("share_permission_name", pendingPermission).commit();
        }

        super.onDestroy();
    }

    /**
     * startActionMode calls back into onCreateActionMode, which stores actionMode; the add button
     * stays disabled until onDestroyActionMode restores it.
     */
    private void enterActionMode() {
        startActionMode(this);
        addButton.setClickable(false);
        addLabel.setTextColor(getResources().getColor(R.color.gray));
        addIcon.setBackgroundResource(R.drawable.ico_add_disabled);
    }

    /**
     * Example: blockListType 201 with callTextBlock 200 gives smsBlacklistUri; blockListType 200
     * with callTextBlock 100 gives whitelistUri.
     */
    private Uri getListUri() {
        if (blockListType == 201) {
            return callTextBlock == 100 ? AntiSpamProvider.blacklistUri : AntiSpamProvider.smsBlacklistUri;
        } else {
            return callTextBlock == 100 ? AntiSpamProvider.whitelistUri : AntiSpamProvider.smsWhitelistUri;
        }
    }

    /**
     * The name is used for the screen event in onStart and for each delete event.
     */
    private String getTrackerName() {
        if (callTextBlock == 100) {
            return blockListType == 201 ? "BWListActivity_Call_Black" : "BWListActivity_Call_White";
        } else {
            return blockListType == 201 ? "BWListActivity_Text_Black" : "BWListActivity_Text_White";
        }
    }

    /**
     * Only contacts and SMS have their own message text; for any other permission the bar is shown
     * with whatever text it already holds.
     */
    private void showPermissionAlert(String permission) {
        if (permission == null) {
            return;
        }
        permAlertBar.setVisibility(View.VISIBLE);
        permAlertBar.setClickable(true);

        if (permission.equals(Manifest.permission.READ_CONTACTS)) {
            TextView alertMsgTV = (TextView) permAlertBar.findViewById(R.id.alert_msg);
            alertMsgTV.setText(R.string.callblock_contacts_permission_des);
        } else if (permission.equals(Manifest.permission.READ_SMS)) {
            TextView alertMsgTV = (TextView) permAlertBar.findViewById(R.id.alert_msg);
            alertMsgTV.setText(R.string.callblock_sms_permission_des);
        }
    }

    /**
     * Invalidating reruns onPrepareActionMode, which updates the title and the edit item, or ends
     * the mode when nothing is selected.
     */
    private void refreshActionMode() {
        if (actionMode != null) {
            actionMode.invalidate();
        }
    }

    /**
     * finish() triggers onDestroyActionMode, which clears the selection and also nulls actionMode.
     */
    private void exitActionMode() {
        if (actionMode != null) {
            actionMode.finish();
            actionMode = null;
        }
    }

    /**
     * Maps UserName and UserNumber onto the two text lines of each row; no cursor is given here,
     * because each load supplies one through swapCursor.
     */
    private class ContactCursorAdapter extends SimpleCursorAdapter {

        public ContactCursorAdapter() {
            super(BWListActivity.this, R.layout.contact_item, null, new String[] {
                    "UserName",
                    "UserNumber" }, new int[] {
                            R.id.first_line, R.id.second_line }, 0x00);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            super.bindView(view, context, cursor);
            // Both branches are needed because row views are reused, so a view that was painted
            // selected must be reset when it shows an unselected row.
            if (selectedIds.contains(cursor.getLong(cursor.getColumnIndex("_id")))) {
                view.setBackgroundResource(R.drawable.list_selector_background);
            } else {
                view.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            }

        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps do nothing outside the action mode; the id is the row's _id, the same value stored
        // by a long press.
        if (actionMode != null) {
            if (selectedIds.contains(id)) {
                selectedIds.remove(id);
            } else {
                selectedIds.add(id);
            }
            // Rebinds the visible rows so their backgrounds follow the changed selection.
            adapter.notifyDataSetChanged();
            refreshActionMode();

        }

    }

    /**
     * Opens the add-options dialog when the add row is the clicked view; other views are ignored.
     */
    public void onClick(View arg0) {
        switch (arg0.getId()) {
        case R.id.rl_add_item:
            showDialog(258);
            break;
        default:
            break;
        }
    }

    /**
     * Dialog ids: 258 is the add options, 260 the delete-all confirmation, 263 the progress
     * dialog. With showDialog each dialog is built on first use and then reused, so the add list
     * reflects the license state at that first showing.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
        case 260:
            dialog = new AlertDialogBuilder(this)
            .setTitle(R.string.confirm)
            .setMessage(R.string.confirm_delete_all_contacts)
            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    // Runs only on confirm; the negative button just closes the dialog.
                    new DeleteAllTask().execute();
                }
            })
            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface arg0, int arg1) {

                }
            })
            .create();
            break;
        case 258:
            String[] items = getResources().getStringArray(R.array.add_contact_options);
            String[] pageItems = items;
            // in this state the third option is left out of the list
            if (LicenseState.getState() == 1) {
                // Drops the entry at index 2, so later entries shift down by one; that is why the
                // first switch below maps positions 2 and 3 to what the second switch maps at 3
                // and 4.
                pageItems = new String[items.length - 1];
                for (int i = 0, j = 0; i < items.length; i++) {
                    if (2 != i) {
                        pageItems[j++] = items[i];
                    }
                }
            }
            dialog = new AlertDialogBuilder(this)
            .setTitle(R.string.add)
            .setItems(pageItems, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    // Import screen is the default target; only the manual-add choice replaces the
                    // class.
                    Intent i = new Intent(BWListActivity.this, BWListImportActivity.class);
                    pendingPermission = null;
                    // Becomes true when AppSettings shows the permission was requested before; in
                    // that case the alert bar is shown instead of asking again.
                    boolean neverAskAgain = false;

                    if (LicenseState.getState() == 1) {
                        switch (arg1) {
                        case 0:
                            pendingPermission = Manifest.permission.READ_CONTACTS;
                            neverAskAgain = AppSettings.isPermissionRequested(Manifest.permission.READ_CONTACTS);
                            // import_contact_type tells the import screen which source to use: 1
                            // contacts, 2 the CALL_PHONE source, 3 SMS, 4 the source that needs no
                            // permission check here.
                            i.putExtra("import_contact_type", 1);
                            break;

                        case 1:
                            pendingPermission = Manifest.permission.CALL_PHONE;
                            i.putExtra("import_contact_type", 2);
                            break;

                        case 2:
                            i.putExtra("import_contact_type", 4);
                            break;

                        case 3:
                            i.setClass(BWListActivity.this, ManualAddPhoneNumber.class);
                            break;

                        default:
                            break;
                        }
                    } else {

                        switch (arg1) {
                        case 0:
                            pendingPermission = Manifest.permission.READ_CONTACTS;
                            neverAskAgain = AppSettings.isPermissionRequested(Manifest.permission.READ_CONTACTS);
                            i.putExtra("import_contact_type", 1);
                            break;

                        case 1:
                            pendingPermission = Manifest.permission.CALL_PHONE;
                            i.putExtra("import_contact_type", 2);
                            break;

                        case 2:
                            pendingPermission = Manifest.permission.READ_SMS;
                            neverAskAgain = AppSettings.isPermissionRequested(Manifest.permission.READ_SMS);
                            i.putExtra("import_contact_type", 3);
                            break;

                        case 3:
                            i.putExtra("import_contact_type", 4);
                            break;

                        case 4:
                            i.setClass(BWListActivity.this, ManualAddPhoneNumber.class);
                            break;

                        default:
                            break;
                        }

                    }

                    // Hides any earlier alert before the new choice decides whether to show it.
                    permAlertBar.setVisibility(View.GONE);

                    // Launches when no permission is needed or it is already granted, passing both
                    // list selectors so the target screen works on the same list.
                    if (pendingPermission == null || PermissionUtil.hasPermission(BWListActivity.this, pendingPermission)) {
                        i.putExtra("call_text_block", callTextBlock);
                        i.putExtra("block_list_type", blockListType);
                        startActivityForResult(i, 0);
                    } else {
                        // Without CALL_PHONE the activity closes, the same as onResume does.
                        if (pendingPermission.equals(Manifest.permission.CALL_PHONE)) {
                            finish();
                        } else {
                            // First time: ask the system and record the request; afterwards: show
                            // the alert bar, whose click leads to the tutorial.
                            if (!neverAskAgain) {
                                requestPermission(pendingPermission);
                                AppSettings.setPermissionRequested(pendingPermission);
                            } else {
                                showPermissionAlert(pendingPermission);
                            }
                        }
                    }
                }
            }).create();
            break;
        case 263: {
            // Not cancelable, so the list can't be used during a deletion; onPostExecute dismisses
            // it by the same id.
            ProgressDialog progress = new ProgressDialog(this);
            dialog = progress;
            progress.setMessage(getString(R.string.wait_deleting));
            progress.setIndeterminate(true);
            progress.setCancelable(false);
        }
        break;
        default:
            break;
        }
        return dialog;
    }

    private class DeleteAllTask extends AsyncTask<Void, Void, Integer> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showDialog(263);
        }

        @Override
        protected Integer doInBackground(Void... params) {
            // Delete-all records a single tracking event, however many rows are removed.
            trackAction(getTrackerName(), "Deleted", 0x01);

            // A null selection deletes every row at listUri; the count the provider returns is
            // shown in the toast.
            return Integer.valueOf(getContentResolver().delete(listUri, null, null));
        }

        @SuppressLint("NewApi")
        @Override
        protected void onPostExecute(Integer result) {
            // The order matters: the dialog is dismissed, the action mode is closed, which clears
            // the selection, then the list is reloaded and the count shown.
            dismissDialog(263);
            exitActionMode();
            reloadList();
            String msg = String.format(getString(R.string.contacts_deleted), String.valueOf(result.intValue()));
            Toast.makeText(BWListActivity.this, msg, Toast.LENGTH_LONG).show();
        }

    }

    private class DeleteSelectedTask extends AsyncTask<Void, Void, Integer> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showDialog(263);
        }

        @Override
        protected Integer doInBackground(Void... params) {
            // Runs on the background thread over the shared selection, with one tracking event and
            // one delete by appended id for each selected row.
            for (long i : selectedIds) {
                trackAction(getTrackerName(), "Deleted", 0x01);

                getContentResolver().delete(ContentUris.withAppendedId(listUri, i), null, null);
            }
            // Returns the number of selected ids, not the number of rows the provider reported as
            // deleted.
            return selectedIds.size();
        }

        @SuppressLint("NewApi")
        @Override
        protected void onPostExecute(Integer result) {
            dismissDialog(263);
            // exitActionMode clears selectedIds through onDestroyActionMode, which is safe here
            // because the count was already taken.
            exitActionMode();
            reloadList();
            String msg = String.format(getString(R.string.contacts_deleted), String.valueOf(result.intValue()));
            Toast.makeText(BWListActivity.this, msg, Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Restarting runs onCreateLoader again, so the new query uses the current listUri.
     */
    private void reloadList() {
        getSupportLoaderManager().restartLoader(0x00, null, this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Delete-all appears only for a non-empty list; onCursorReady invalidates the menu after
        // each load, so the item follows the row count.
        if (adapter.getCount() > 0) {
            SubMenu deleteMenu = menu.addSubMenu(R.string.delete_all);
            // The string resource ids double as menu item ids and are matched in
            // onOptionsItemSelected.
            deleteMenu.add(0x00, R.string.delete_all, 0x00, R.string.delete_all);
            deleteMenu.add(0x00, R.string.cancel, 0x00, R.string.cancel);
            deleteMenu.getItem()
            .setIcon(R.drawable.btn_action_delete)
            .setShowAsAction(android.view.MenuItem.SHOW_AS_ACTION_ALWAYS);

        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        switch (item.getItemId()) {
        // Both the submenu's cancel item and the Up button close the activity.
        case R.string.cancel:
        case android.R.id.home:
            finish();
            break;
        case R.string.delete_all:
            showDialog(260);
            break;
        default:
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // No selection or sort order: every row at listUri in provider order.
        CursorLoader loader = new CursorLoader(this, listUri, projection, null, null, null);
        return loader;
    }

    @SuppressLint("NewApi")
    public void onCursorReady(Loader<Cursor> loader, Cursor data) {
        adapter.swapCursor(data);
        // Rebuilds the options menu so onCreateOptionsMenu sees the new row count.
        invalidateOptionsMenu();
    }

    @Override
    @SuppressLint("NewApi")
    public void onLoadFinished(Loader loader, Object data) {
        onCursorReady(loader, (Cursor) data);
    }

    @Override
    public void onLoaderReset(Loader arg0) {
        // Drops the adapter's cursor when the loader's data is no longer valid.
        adapter.swapCursor(null);
    }

    @Override
    public boolean onCreateActionMode(android.view.ActionMode mode, android.view.Menu menu) {
        // Action-mode items: 0x0a deletes the selection, 0x0b has no case in onActionItemClicked
        // and returns false, and 0x10 (edit) exists only while exactly one row is selected.
        SubMenu deleteMenu = menu.addSubMenu(R.string.delete);
        deleteMenu.add(0x00, 0x0a, 0x00, R.string.delete);
        deleteMenu.add(0x00, 0x0b, 0x00, R.string.cancel);
        deleteMenu.getItem()
        .setIcon(R.drawable.btn_action_delete)
        .setShowAsAction(android.view.MenuItem.SHOW_AS_ACTION_ALWAYS);

        // Stored so the rest of the class can test actionMode != null to tell whether selection is
        // active.
        actionMode = mode;

        // At creation the set usually holds just the long-pressed id, so edit is added here;
        // onPrepareActionMode keeps it in step afterwards.
        if (selectedIds.size() == 1 && menu.findItem(0x10) == null) {
            MenuItem item = menu.add(0x00, 0x10, 0x00, R.string.edit);
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        }

        return true;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // The first long press starts the mode with the pressed row selected; later long presses
        // toggle rows the same way taps do.
        if (actionMode == null) {
            selectedIds.add(id);
            adapter.notifyDataSetChanged();
            enterActionMode();
        } else {
            onItemClick(parent, view, position, id);
        }

        return true;
    }

    @Override
    public boolean onNavigationItemSelected(int itemPosition, long itemId) {
        // Position 0 selects the black list and any other position the white list; the URI is then
        // recomputed and the list reloaded.
        if (itemPosition == 0) {
            blockListType = 201;
        } else {
            blockListType = 200;
        }
        listUri = getListUri();
        reloadList();
        return false;
    }

    @Override
    public boolean onPrepareActionMode(android.view.ActionMode mode, android.view.Menu menu) {
        // Example: after selecting a second row the edit item is removed; removing one again
        // brings it back.
        if (selectedIds.size() == 1) {
            if (menu.findItem(0x10) == null) {
                android.view.MenuItem item = menu.add(0x00, 0x10, 0x00, R.string.edit);
                item.setShowAsAction(android.view.MenuItem.SHOW_AS_ACTION_NEVER);
            }
        } else {
            if (menu.findItem(0x10) != null) {
                menu.removeItem(0x10);
            }
        }

        // Title shows the count; when the last row is deselected the count is 0 and the mode ends.
        int count = selectedIds.size();
        if (count > 0) {
            mode.setTitle(String.format(getString(R.string.selected), String.valueOf(count)));
        } else {
            mode.finish();
        }
        return true;
    }

    @Override
    public boolean onActionItemClicked(android.view.ActionMode mode, android.view.MenuItem item) {
        switch (item.getItemId()) {
        case 0x0a:
            new DeleteSelectedTask().execute();
            break;
        case 0x10:
            Intent editIntent = new Intent(this, ManualAddPhoneNumber.class);
            // With exactly one selection, the iterator's first id is the row to edit; the mode is
            // closed after launching, which clears the selection.
            editIntent.setData(ContentUris.withAppendedId(listUri, selectedIds.iterator().next().longValue()));
            editIntent.putExtra("call_text_block", callTextBlock);
            editIntent.putExtra("block_list_type", blockListType);
            startActivityForResult(editIntent, 0);
            exitActionMode();
            break;
        default:
            return false;
        }

        return true;
    }

    @Override
    public void onDestroyActionMode(android.view.ActionMode mode) {
        selectedIds.clear();
        adapter.notifyDataSetChanged();
        addButton.setClickable(true);
        addLabel.setTextColor(getResources().getColor(R.color.charcoal));
        addIcon.setBackgroundResource(R.drawable.ico_add);
        actionMode = null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK return from the import or edit screen reloads the list.
        if (resultCode == RESULT_OK) {
            reloadList();
        }
    }

    /**
     * Does nothing when the permission is null or already granted; READ_SMS uses request code 3
     * and every other permission code 1, the codes onRequestPermissionsResult switches on.
     */
    public void requestPermission(String permission) {
        if (null == permission || PermissionUtil.hasPermission(this, permission)) {
            return;
        }
        int req = 1;

        if (permission.equals(Manifest.permission.READ_SMS)) {
            req = 3;
        }

        PermissionUtil.requestPermissions(this, new String[] { permission },
                req);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // an interrupted request delivers no results
        if (grantResults.length == 0) {
            return;
        }
        Intent i = null;
        // The launch intent is built only on a grant, carrying both list selectors.
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            i = new Intent(BWListActivity.this, BWListImportActivity.class);
            if (i == null) {
                return;
            }
            i.putExtra("call_text_block", callTextBlock);
            i.putExtra("block_list_type", blockListType);
        }

        // Code 1 adds the contacts import type and code 3 the SMS type; on a denial the alert text
        // is set to match. Any other code adds no import type.
        switch (requestCode) {
        case 1:
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (i != null) {
                    i.putExtra("import_contact_type", 1);
                }
            } else {
                TextView alertMsgTV = (TextView) permAlertBar.findViewById(R.id.alert_msg);
                alertMsgTV.setText(R.string.callblock_contacts_permission_des);
            }
            break;

        case 3:
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (i != null) {
                    i.putExtra("import_contact_type", 3);
                }
            } else {
                TextView alertMsgTV = (TextView) permAlertBar.findViewById(R.id.alert_msg);
                alertMsgTV.setText(R.string.callblock_sms_permission_des);
            }
            break;

        }
        // A grant hides the bar and starts the import; a denial shows the bar, except for request
        // code 2.
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            permAlertBar.setVisibility(View.GONE);
            startActivityForResult(i, 0);
        } else {
            if (2 != requestCode) {
                permAlertBar.setVisibility(View.VISIBLE);
                permAlertBar.setClickable(true);
            }
        }

    }

    /**
     * Only contacts and SMS have a tutorial; any other permission does nothing.
     */
    public void showPermissionTutorial(String permission) {
        if (permission == null) {
            return;
        }
        if (permission.equals(Manifest.permission.READ_CONTACTS)) {
            PermissionTutorialActivity.showPermissionTutorial(this, 8);
        } else if (permission.equals(Manifest.permission.READ_SMS)) {
            PermissionTutorialActivity.showPermissionTutorial(this, 128);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Checked on every resume, so revoking CALL_PHONE in settings closes the screen on return.
        if (!PermissionUtil.hasPermission(this, Manifest.permission.CALL_PHONE)) {
            finish();
        }

        // Refreshes the alert bar after returning, for example from the tutorial, where the
        // permission may have been granted meanwhile.
        if (pendingPermission != null) {
            if (PermissionUtil.hasPermission(this, pendingPermission)) {
                permAlertBar.setVisibility(View.GONE);
            } else {
                showPermissionAlert(pendingPermission);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Tracked on each start with the list shown at that time; a spinner change does not send a
        // new screen event.
        Tracker.trackScreen(getTrackerName());
    }

    @Override
    public void onStop() {
        // Saves the pending permission so onCreate can restore it if the activity is recreated.
        if (this.prefs != null) {
            this.prefs.edit().putString("share_permission_name", pendingPermission).commit();
        }
        super.onStop();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back clears the stored name so leaving normally doesn't bring the alert back; the onStop
        // that follows then also writes null.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (this.prefs != null) {
                pendingPermission = null;
                this.prefs.edit().putString("share_permission_name", pendingPermission).commit();
            }
        }

        return super.onKeyDown(keyCode, event);
    }
}
