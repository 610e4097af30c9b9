/*
 * Lists the phone records stored by AntiSpamProvider, newest first, and lets the user mark them
 * read, delete them, or add one number to the blacklist. Loader 0 queries phoneRecordsUri, and
 * onLoadFinished hands the cursor to onCursorLoaded, which swaps it into RecordAdapter and
 * rebuilds the options menu. A long click starts an ActionMode. While it lasts, selectedPositions
 * holds the picked cursor positions and is shared by the click handlers, the action-mode callbacks
 * and the adapter's row painting. Each write through the content resolver is followed by
 * reloadData or a loader restart, so the list and menus are rebuilt from a fresh query.
 */
package com.pelsavio.tmmssuite.consumer.antispam;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import android.support.v4.widget.ResourceCursorAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import com.pelsavio.tmmspersonal.R;
import com.pelsavio.tmmssuite.antispam.provider.AntiSpamProvider;
import com.pelsavio.tmmssuite.antispam.number.NumberTrimmer;
import com.pelsavio.uicomponent.dialog.AlertDialogBuilder;

import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;

public class RecordActivity extends AntiSpamBaseActivity
        implements LoaderManager.LoaderCallbacks, AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener, ActionMode.Callback {

    /**
     * Created in onCreate and holds whatever cursor the loader last delivered, or none after
     * onLoaderReset; the methods that read adapter.getCursor() expect a load to have finished
     * first.
     */
    private RecordAdapter adapter = null;

    /**
     * Non-null only between onCreateActionMode and onDestroyActionMode; the click handlers use it
     * to tell selection mode from normal mode.
     */
    private ActionMode actionMode = null;

    /**
     * Holds list positions, not row ids, so the entries only mean something against the cursor
     * they were picked from; onDestroyActionMode empties it.
     */
    private HashSet<Integer> selectedPositions = new HashSet<Integer>();

    /**
     * restartLoader discards the previous query and calls onCreateLoader again, forcing a fresh
     * read after this activity writes to the provider.
     */
    private void reloadData() {
        getSupportLoaderManager().restartLoader(0, null, RecordActivity.this);
    }

    /**
     * Makes the framework call onPrepareOptionsMenu again, so the bulk items follow the current
     * row count.
     */
    @SuppressLint("NewApi")
    public void invalidateMenu() {
        invalidateOptionsMenu();
    }

    /**
     * Every _id is read from the same cursor before reloadData replaces it, so later positions
     * still refer to the rows the user picked. Each row gets its own delete and its own tracked
     * action: three selected rows mean three deletes and three trackAction calls.
     */
    private void deleteSelected() {
        Cursor cursor = adapter.getCursor();
        // Sequentially delete multiple records.
        for (Integer position : selectedPositions) {
            cursor.moveToPosition(position);
            getContentResolver().delete(
                    ContentUris.withAppendedId(AntiSpamProvider.phoneRecordsUri, cursor.getLong(cursor.getColumnIndex("_id"))), null, null);
            trackAction("RecordActivity", "Deleted", 1);
        }
        reloadData();
        Toast.makeText(RecordActivity.this, R.string.deleted_item, Toast.LENGTH_LONG).show();
    }

    private void finishActionMode() {
        if (actionMode != null) {
            actionMode.finish();
        }
    }

    private void invalidateActionMode() {
        if (actionMode != null) {
            actionMode.invalidate();
        }
    }

    /**
     * For each selected position, reads the number and name and inserts a blacklist row unless one
     * with the same CheckNumber already exists. The one ContentValues object is reused, and each
     * put overwrites the same three keys. The summary shows 1 when the most recent insert that ran
     * returned a URI, and 0 when it did not or when no insert ran because every number was already
     * listed.
     */
    private void importNumbers() {
        Cursor cursor = adapter.getCursor();
        final ContentValues values = new ContentValues();
        // Note: currently only support import one phone number.
        boolean importSuccess = false;

        ContentResolver resolver = getContentResolver();
        for (Integer position : selectedPositions) {
            cursor.moveToPosition(position);
            final String userNumber = cursor.getString(cursor.getColumnIndex("UserNumber"));
            final String userName = cursor.getString(cursor.getColumnIndex("UserName"));
            // The duplicate query below matches on this trimmed form, so two raw numbers that trim
            // to the same value count as one blacklist entry.
            String checkNumber = NumberTrimmer.trim(userNumber, 7);

            // 1. Check if the number is already exsited in black list
            Cursor check = resolver.query(AntiSpamProvider.blacklistUri, null,
                    "CheckNumber=?", new String[] {
                            checkNumber
                    }, null);
            // A null cursor from the provider skips this number without inserting.
            if (check != null) {
                boolean newImport = check.getCount() == 0;
                check.close();
                if (newImport) {
                    // 2. If not exsited, insert data into black list database
                    values.put("UserName", userName);
                    values.put("UserNumber", userNumber);
                    values.put("CheckNumber", checkNumber);

                    Uri uri = getContentResolver().insert(
                            AntiSpamProvider.blacklistUri, values);
                    importSuccess = uri != null;
                }
            }
        }
        // import_summary is used as a format string and receives the count as its one argument.
        String result = String.format(
                getString(R.string.import_summary),
                importSuccess ? 1 : 0);
        Toast.makeText(RecordActivity.this, result, Toast.LENGTH_LONG).show();
    }

    /**
     * Rebuilding the menu here lets onPrepareOptionsMenu hide or show the bulk items for the newly
     * loaded row count.
     */
    public void onCursorLoaded(Loader<Cursor> loader, Cursor cursor) {
        adapter.swapCursor(cursor);
        invalidateMenu();
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // Ids 10 and 11 come from onCreateActionMode and 12 from onPrepareActionMode. Ending the
        // mode after each action runs onDestroyActionMode, which clears the selection and repaints
        // the rows.
        switch (item.getItemId()) {
        case 11:
            // Cancel
            finishActionMode();
            break;
        case 10:
            // Delete
            deleteSelected();
            finishActionMode();
            break;
        case 12:
            importNumbers();
            finishActionMode();
            break;
        }
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.record_list);

        // The adapter starts without a cursor; the first query is started by reloadData in
        // onResume.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ListView listView = (ListView) findViewById(android.R.id.list);
        listView.setEmptyView(findViewById(R.id.empty));
        adapter = new RecordAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
    }

    /**
     * Puts delete and cancel in a submenu whose icon is always shown in the bar, and stores the
     * mode so the rest of the activity can tell that selection is active.
     */
    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        SubMenu subMenu = menu.addSubMenu(R.string.delete);
        subMenu.add(0, 10, 0, R.string.delete);
        subMenu.add(0, 11, 0, R.string.cancel);
        MenuItem root = subMenu.getItem();
        root.setIcon(R.drawable.btn_action_delete).setShowAsAction(
                MenuItem.SHOW_AS_ACTION_ALWAYS);
        actionMode = mode;
        return true;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
        case 257:
            AlertDialogBuilder ab = new AlertDialogBuilder(this);
            ab.setTitle(R.string.confirm);
            ab.setMessage(R.string.all_history_delete);
            ab.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                @Override
                @SuppressLint("NewApi")
                public void onClick(DialogInterface dialog, int which) {
                    // A null selection deletes every row under AntiSpamProvider.phoneRecordsUri. It is tracked
                    // as one action whatever the count.
                    getContentResolver().delete(AntiSpamProvider.phoneRecordsUri, null, null);
                    trackAction("RecordActivity", "Deleted", 1);
                    Toast.makeText(RecordActivity.this, R.string.deleted_item, Toast.LENGTH_LONG).show();
                    reloadData();
                }

            });

            // The empty listener only closes the dialog and deletes nothing.
            ab.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            dialog = ab.create();
            break;
        }
        return dialog;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new CursorLoader(this, AntiSpamProvider.phoneRecordsUri,
                null, null, null, "DateCreated DESC");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.call_record_menu, menu);

        SubMenu subMenu = menu.addSubMenu(R.string.delete_all);
        subMenu.add(0, 15, 0, R.string.delete_all);
        subMenu.add(0, 11, 0, R.string.cancel);
        MenuItem item = subMenu.getItem();
        item.setIcon(R.drawable.btn_action_delete);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // clear list view background color
        selectedPositions.clear();
        adapter.notifyDataSetChanged();

        actionMode = null;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // In action mode a tap toggles the position. invalidateActionMode then reruns
        // onPrepareActionMode, which updates the title and the import item, and ends the mode once
        // the count drops to zero.
        if (actionMode != null) {
            if (selectedPositions.contains(position)) {
                selectedPositions.remove(position);
            } else {
                selectedPositions.add(position);
            }
            invalidateActionMode();
            adapter.notifyDataSetChanged();
        }

        // This runs in both modes, so tapping an unread row while selecting also marks it read.
        Cursor cursor = adapter.getCursor();
        cursor.moveToPosition(position);
        int isRead = cursor.getInt(cursor
                .getColumnIndex("IsRead"));
        if (isRead != 1) {
            // The update runs on a background thread and then restarts the loader. Painting the
            // row white at once gives feedback before bindView repaints it from the reloaded
            // IsRead value.
            new MarkReadTask().execute(id);
            view.setBackgroundColor(0xffffffff);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view,
            int position, long id) {
        // The first long click selects the row and starts the mode. Later long clicks behave like
        // plain taps and toggle the row.
        if (actionMode == null) {
            selectedPositions.add(position);
            adapter.notifyDataSetChanged();

            startActionMode(this);
        } else {
            onItemClick(parent, view, position, id);
        }
        return true;
    }

    @Override
    public void onLoadFinished(Loader loader, Object cursor) {
        onCursorLoaded(loader, ((Cursor) cursor));
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // Drops the adapter's reference to the old cursor; swapCursor returns it unclosed, because
        // the loader owns and closes it.
        adapter.swapCursor(null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button and id 11, the cancel entry of the delete-all submenu, both close the
        // activity.
        boolean result = true;
        switch (item.getItemId()) {
        case 11:
        case android.R.id.home:
            finish();
            break;

        case R.id.item_markallasread:
            // Marks every record read with a single update and no selection, and tracks it as one
            // action.
            ContentValues values = new ContentValues();
            values.put("IsRead", 1);
            getContentResolver().update(AntiSpamProvider.phoneRecordsUri, values, null, null);
            trackAction("RecordActivity", "Readed", 1);
            reloadData();
            break;

        case 15:
            // showDialog builds dialog 257 through onCreateDialog the first time and reuses that
            // instance on later calls.
            showDialog(257);
            break;

        default:
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        int selected = selectedPositions.size();
        Cursor cursor = adapter.getCursor();
        if (selected == 1) {
            Iterator<Integer> itr = selectedPositions.iterator();
            while (itr.hasNext()) {
                int position = itr.next();
                cursor.moveToPosition(position);
                int type = cursor.getInt(cursor
                        .getColumnIndex("BlockType"));
                // only annoy type can be imported
                if (type == 4
                        && menu.findItem(12) == null) {
                    MenuItem importItem = menu
                            .add(0,
                                    12,
                                    0,
                                    R.string.add_to_black_list);
                    importItem.setIcon(R.drawable.btn_act_add)
                            .setShowAsAction(
                                    MenuItem.SHOW_AS_ACTION_NEVER);
                }
            }
        } else {
            if (menu.findItem(12) != null) {
                menu.removeItem(12);
            }
        }

        // The title shows the count, for example "2" after two taps. Untoggling the last row
        // leaves zero, which ends the mode.
        if (selected > 0) {
            mode.setTitle(String.format(
                    getString(R.string.selected),
                    String.valueOf(selected)));
        } else {
            mode.finish();
        }
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem deleteAllItem = menu.findItem(15);
        MenuItem markAsReadAllItem = menu.findItem(R.id.item_markallasread);
        if (adapter.getCount() == 0) {
            deleteAllItem.setVisible(false);
            markAsReadAllItem.setVisible(false);
        } else {
            Cursor cursor = getContentResolver().query(
                    AntiSpamProvider.phoneRecordsUri, null,
                    "IsRead = 0", null, null);
            if (cursor != null && cursor.getCount() > 0) {
                markAsReadAllItem.setEnabled(true);
            } else {
                markAsReadAllItem.setEnabled(false);
            }
            if (cursor != null) {
                cursor.close();
            }
            deleteAllItem.setVisible(true);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        // Reloads every time the activity returns to the foreground, which also covers the first
        // display after onCreate.
        super.onResume();
        reloadData();
    }

    /**
     * Built on the application context with layout callrecorditem, no initial cursor and flags 0.
     * Flags 0 registers no content observer, so refreshes come only from the loader restarts.
     */
    private class RecordAdapter extends ResourceCursorAdapter {

        public RecordAdapter() {
            super(RecordActivity.this.getApplicationContext(),
                    R.layout.callrecorditem, null, 0);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            // Looks up the row's views once, stores them in a ViewHolder tag and leaves them for
            // bindView to reuse.
            View view = super.newView(context, cursor, parent);
            ViewHolder holder = new ViewHolder();
            holder.icon = (ImageView) view.findViewById(R.id.icon);
            holder.phoneNumber = (TextView) view.findViewById(R.id.recordcall_phone_number);
            holder.userName = (TextView) view.findViewById(R.id.recordcall_user_name);
            holder.time = (TextView) view.findViewById(R.id.recordcall_time);
            holder.checkMark = (ImageView) view.findViewById(R.id.check_mark);
            view.setTag(holder);
            return view;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            // BlockType 4 gets ic_log_call_annoy and every other type gets ic_log_call_filtering.
            // The time shown comes from BlockTime, although the list is sorted by DateCreated.
            ViewHolder holder = (ViewHolder) view.getTag();
            int type = cursor.getInt(
                    cursor.getColumnIndex("BlockType"));
            if (type == 4) {
                holder.icon.setImageResource(R.drawable.ic_log_call_annoy);
            } else {
                holder.icon.setImageResource(R.drawable.ic_log_call_filtering);
            }
            // get user phone number
            final String userNumber = cursor.getString(cursor
                    .getColumnIndex("UserNumber"));
            // get contact name
            final String userName = cursor.getString(cursor
                    .getColumnIndex("UserName"));

            holder.userName.setText(userName);
            holder.phoneNumber.setText(userNumber);
            long timestamp = cursor.getLong(cursor
                    .getColumnIndex("BlockTime"));
            holder.time.setText(DateFormatter.format(RecordActivity.this,
                    new Date(timestamp)));

            // The check mark stays hidden in every state; selection is shown only through the
            // background.
            holder.checkMark.setVisibility(View.GONE);
            // The cursor's position while binding equals the list position, which is what
            // selectedPositions stores. Selected rows get the selector background, read rows a
            // transparent one and unread rows opaque grey.
            if (selectedPositions.contains(cursor.getPosition())) {
                view.setBackgroundResource(R.drawable.list_selector_background);
            } else {
                int isRead = cursor.getInt(cursor
                        .getColumnIndex("IsRead"));
                if (isRead == 1) {
                    view.setBackgroundColor(0x00000000);
                } else {
                    view.setBackgroundColor(0xff888888);
                }
            }

        }

    }

    /**
     * Stored as the row view's tag so that bindView can skip findViewById.
     */
    private static class ViewHolder {
        ImageView icon;
        TextView phoneNumber;
        TextView userName;
        TextView time;
        ImageView checkMark;
    }

    /**
     * Takes row ids and returns the number of rows the provider reports as updated; onPostExecute
     * runs on the main thread and reloads the list.
     */
    private class MarkReadTask extends AsyncTask<Long, Void, Integer> {

        @Override
        protected Integer doInBackground(Long... ids) {
            return markAsRead(ids);
        }

        protected Integer markAsRead(Long... ids) {
            // The action is tracked before the update, whatever the update's result.
            trackAction("RecordActivity", "Readed", 1);
            // Only the first id is marked.
            long id = ids[0];
            ContentValues values = new ContentValues();
            values.put("IsRead", true);
            return getContentResolver().update(
                    ContentUris.withAppendedId(AntiSpamProvider.phoneRecordsUri,
                            id), values, null, null);
        }

        protected void onMarkedAsRead(Integer modified) {
            // The modified count is ignored; the reload happens whether or not a row changed.
            getSupportLoaderManager().restartLoader(0, null, RecordActivity.this);
        }

        @Override
        protected void onPostExecute(Integer result) {
            onMarkedAsRead(result);
        }

    }

}
