/*
 * Shows the stored web block logs of one history type in a list, lets the user open a log's detail
 * screen, and deletes either selected logs or all of them. HistoryAdapter loads rows from
 * BlockCounter and also acts as the click and long-click listener. A long click starts an action
 * mode whose selected list positions stay in selectedPositions until DeleteSelectedTask maps them
 * to _id values and deletes them. Deleting all goes through confirmation dialog 265, then
 * DeleteAllTask, both behind wait dialog 263. When pwdChecked is false, a delete first launches
 * PasswordCheckActivity, and onActivityResult resumes that delete by request code.
 */
package com.pelsavio.tmmssuite.consumer.wtp;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.pelsavio.tmmspersonal.R;
import com.pelsavio.tmmssuite.consumer.antispam.DateFormatter;
import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.password.ui.PasswordCheckActivity;
import com.pelsavio.tmmssuite.tracker.BaseSherlockListActivity;
import com.pelsavio.tmmssuite.tracker.Tracker;
import com.pelsavio.tmmssuite.util.ActivityHelper;
import com.pelsavio.tmmssuite.util.LogTagUtil;
import com.pelsavio.tmmssuite.wtp.storage.BlockCounter;
import com.pelsavio.uicomponent.dialog.AlertDialogBuilder;

import java.sql.Date;
import java.util.HashSet;

public class WtpHistoryActivity extends BaseSherlockListActivity {

	private static final String logTag = LogTagUtil.makeTag(WtpHistoryActivity.class);
	/**
	 * Read from the WtpHistoryType intent extra; 0 selects the first log set and every other value
	 * is passed to BlockCounter as 1.
	 */
	private int historyType = 0;
	private HistoryAdapter logAdapter = null;
	/**
	 * List positions, not database ids, of rows picked in selection mode; bindView reads them to
	 * paint the selected background, and they become ids only at delete time.
	 */
	private HashSet<Integer> selectedPositions = null;
	/**
	 * True from startSelectionMode until onDestroyActionMode; decides whether a click opens the
	 * detail screen or toggles selection.
	 */
	private boolean selectionMode = false;
	private ActionMode actionMode = null;
	/**
	 * Created on the UI thread, so posted requeries run there after the current click callback
	 * returns.
	 */
	private Handler handler = new Handler();
	/**
	 * Whether deletes may skip the password screen; set at start for type 0 and after a passing
	 * password or detail result.
	 */
	private boolean pwdChecked = false;
	private String screenName = null;

	/**
	 * Caches the three text views of a row; newView attaches it as the row tag, and bindView and
	 * the click handlers read it back.
	 */
	private class ViewHolder {
		TextView timeView;
		TextView typeView;
		TextView urlView;
	}

	private class HistoryAdapter extends SimpleCursorAdapter implements
			AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
		/**
		 * The cursor last loaded from BlockCounter; it is handed to changeCursor, so it is also
		 * what getCursor returns.
		 */
		private Cursor cursor;

		public HistoryAdapter(Context context, int layout) {

			// Empty column and view arrays mean the base adapter binds nothing itself, so bindView
			// fills every row; the null cursor is replaced right below.
			super(context, layout, null, new String[0], new int[0]);

			if (historyType == 0)
				cursor = BlockCounter.queryLogs(getApplicationContext(), 0);
			else
				cursor = BlockCounter.queryLogs(getApplicationContext(), 1);

			refreshCursor();
		}

		/**
		 * Open a detail activity for the log to display the detail information.
		 * 
		 * @param position
		 *            the position of the log in list view
		 */
		private void openDetail(int position) {

			Logger.debug(logTag, "start history detail info activity");

			Cursor itemCursor = getCursor();
			// After changeCursor, cursor and itemCursor refer to the same cursor, so this move
			// also positions the category reads below.
			itemCursor.moveToPosition(position);

			String categoryStr;
			int category = cursor.getInt(cursor.getColumnIndex("Category"));
			// Category -1 means the name is stored as text in Category_str; any other value is a
			// code that ActivityHelper translates.
			if (category == -1) {
				categoryStr = cursor.getString(cursor
						.getColumnIndex("Category_str"));
			} else {
				categoryStr = ActivityHelper.getCategoryName(category,
						WtpHistoryActivity.this);
			}

			Intent detail = new Intent();
			detail.setClass(getApplicationContext(),
					WtpLogDetailActivity.class);
			detail.putExtra("itemid",
					itemCursor.getInt(itemCursor.getColumnIndex("_id")));
			detail.putExtra(
					"blocktime",
					DateFormatter.formatDate(getApplicationContext(), new Date(
							itemCursor.getLong(itemCursor
									.getColumnIndex("DateCreated")))));
			detail.putExtra("blockurl",
					itemCursor.getString(itemCursor.getColumnIndex("URL")));
			detail.putExtra("category", categoryStr);
			detail.putExtra("detailType",
					itemCursor.getInt(itemCursor.getColumnIndex("Type")));
			detail.putExtra("risklevel",
					itemCursor.getString(itemCursor.getColumnIndex("Level")));
			detail.putExtra("isPwdChecked", pwdChecked);
			// Request code 13: returning from the log detail screen.
			startActivityForResult(detail, 13);
		}

		/**
		 * Refresh the cursor when the data set changed.
		 */
		public void refreshCursor() {
			// changeCursor swaps in the cursor and closes the previous one, so each requery
			// releases the old query.
			this.changeCursor(cursor);
		}

		public Cursor currentCursor() {
			return getCursor();
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {

			// The holder exists here because newView tags every row it creates.
			ViewHolder holder = (ViewHolder) view.getTag();
			int type = cursor.getInt(cursor.getColumnIndex("Type"));

			holder.timeView.setText(DateFormatter.formatDate(getApplicationContext(),
					new Date(cursor.getLong(cursor
							.getColumnIndex("DateCreated")))));

			// Types 2 and 3 are black list entries.
			if (type == 2 || type == 3) {
				holder.typeView.setText(R.string.on_black_list);
			} else {
				int category = cursor.getInt(cursor.getColumnIndex("Category"));

				if (category == -1) {
					String categoryStr = cursor.getString(cursor
							.getColumnIndex("Category_str"));
					holder.typeView.setText(categoryStr);
				} else {
					holder.typeView.setText(ActivityHelper.getCategoryName(
									category, WtpHistoryActivity.this));
				}
			}

			holder.urlView.setText(cursor.getString(cursor
					.getColumnIndex("URL")));
			// Selection is keyed by position, so the highlight follows whatever row sits at that
			// position after each requery.
			if (selectedPositions.contains(cursor.getPosition())) {
				// Set the background color to selected.
				view.setBackgroundResource(R.drawable.list_selector_background);
			} else {
				view.setBackgroundColor(getResources().getColor(
						android.R.color.transparent));
			}

		}

		/**
		 * Delete all privacy log from database.
		 */
		public void deleteAllLogs() {

			Logger.debug(logTag, "delete all privacy log from database");

			// Only removes rows; callers requery afterwards to refresh the list.
			if (historyType == 0)
				BlockCounter.deleteAllLogs(getApplicationContext(), 0);
			else
				BlockCounter.deleteAllLogs(getApplicationContext(), 1);
		}

		public void requery() {
			// Runs a fresh query instead of reusing the old cursor, then swaps it in; it is called
			// after every selection change and delete so rows rebind with current data and
			// highlights.
			if (historyType == 0)
				cursor = BlockCounter.queryLogs(getApplicationContext(), 0);
			else
				cursor = BlockCounter.queryLogs(getApplicationContext(), 1);

			refreshCursor();
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {

			View view = super.newView(context, cursor, parent);
			ViewHolder holder = new ViewHolder();

			holder.timeView = (TextView) view.findViewById(R.id.block_time);
			holder.typeView = (TextView) view.findViewById(R.id.block_type);
			holder.urlView = (TextView) view.findViewById(R.id.block_url);

			view.setTag(holder);

			return view;
		}

		@Override
		public void onItemClick(AdapterView<?> container, View view,
				final int position, long id) {

			ViewHolder viewObj = (ViewHolder) view.getTag();

			// Views without a holder are not adapter rows and are ignored.
			if (viewObj != null) {
				if (!selectionMode) {
					// Normal mode.
					openDetail(position);
				} else {
					// Select or remove the item.
					if (selectedPositions.contains(position)) {
						// Remove.
						selectedPositions.remove(position);

						// Removing the last selected row ends the action mode, and its destroy
						// callback clears the set and resets selectionMode.
						if (selectedPositions.size() <= 0) {
							// If selected items' count becomes equal as zero or
							// less than zero, finish the selection mode.
							finishSelectionMode();
						} else {
							int count = selectedPositions.size();
							String title = String.format(
									getString(R.string.selected),
									String.valueOf(count));

							actionMode.setTitle(title);
						}

						// The requery rebinds the rows so the changed background shows; posting it
						// defers the work until this click callback has finished.
						handler.post(new Runnable() {
							@Override
							public void run() {
								logAdapter.requery();
							}
						});
					} else {
						// Select an item.
						selectedPositions.add(position);

						int count = selectedPositions.size();
						String title = String.format(
								getString(R.string.selected),
								String.valueOf(count));

						actionMode.setTitle(title);

						handler.post(new Runnable() {
							@Override
							public void run() {
								logAdapter.requery();
							}
						});
					}
				}
			}
		}

		@Override
		public boolean onItemLongClick(AdapterView<?> container, View view,
				final int position, long id) {

			ViewHolder viewObj = (ViewHolder) view.getTag();

			// A long click on an already selected row changes nothing, but it is still consumed by
			// returning true.
			if (viewObj == null || !selectedPositions.contains(position)) {
				// If it is not selected, select it mandatorily.
				selectedPositions.add(position);

				// The first selected row starts the action mode, so actionMode is non-null before
				// its title is set below; later long clicks only update the count.
				if (selectedPositions.size() == 1) {
					// Enter selection mode if it is needed.
					startSelectionMode();
				}

				int count = selectedPositions.size();
				String title = String.format(
						getString(R.string.selected),
						String.valueOf(count));

				actionMode.setTitle(title);

				handler.post(new Runnable() {
					@Override
					public void run() {
						requery();
					}
				});
			}

			return true;
		}
	}

	/**
	 * Start to enter selection mode.
	 */
	private void startSelectionMode() {

		// startActionMode has SelectionCallback.onCreateActionMode build the delete menu before
		// the mode is returned.
		actionMode = startActionMode(new SelectionCallback());

		int count = selectedPositions.size();
		String title = String.format(getString(R.string.selected),
				String.valueOf(count));

		actionMode.setTitle(title);
		selectionMode = true;
	}

	/**
	 * Finish the selection mode.
	 */
	private void finishSelectionMode() {

		// Finishing the mode triggers onDestroyActionMode, which clears the selection, requeries
		// and resets selectionMode; the null check lets repeated calls do nothing.
		if (null != actionMode) {
			actionMode.finish();
			actionMode = null;
		}
	}

	/**
	 * The implementation for the actionMode, used to implement the multi
	 * selection operations.
	 */
	protected class SelectionCallback implements ActionMode.Callback {

		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {

			// Item 10 deletes the selected logs, item 12 cancels.
			SubMenu deleteSubMenu = menu.addSubMenu(R.string.delete);
			deleteSubMenu.add(0, 10, 0,
					R.string.delete);
			deleteSubMenu.add(0, 12, 0,
					R.string.cancel);
			// The icon and SHOW_AS_ACTION_ALWAYS go on the submenu's own item, so the delete
			// button stays visible in the action bar.
			deleteSubMenu.getItem().setIcon(R.drawable.btn_action_delete)
					.setShowAsAction(
							com.actionbarsherlock.view.MenuItem.SHOW_AS_ACTION_ALWAYS);
			return true;
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {

			return true;
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode,
				MenuItem item) {

			switch (item.getItemId()) {
			case 10:

				// Without a checked password the delete waits: request code 10 lets
				// onActivityResult open the same dialog and start the same task after the password
				// screen.
				if (pwdChecked) {
					showDialog(263);
					new DeleteSelectedTask().execute();
				} else {
					startPasswordCheck(10);
				}
				break;
			// Any other id, including 12, is consumed without action and leaves the mode open.
			default:
				break;
			}

			return true;
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {

			// Runs however the mode ends (Back, last row deselected, or after a delete), so
			// selection state is reset in one place.
			selectedPositions.clear();
			logAdapter.requery();
			selectionMode = false;
		}
	}

	/**
	 * A task to delete all privacy log and get the returned result. This task
	 * is combined with a wait dialog for waiting the task finished.
	 */
	private class DeleteAllTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... voids) {
			// Runs off the UI thread; only the database delete happens here.
			return deleteAllInBackground(voids);
		}

		protected Void deleteAllInBackground(Void... voids) {
			logAdapter.deleteAllLogs();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			onDeleteAllFinished(result);
		}

		@SuppressLint("NewApi")
		protected void onDeleteAllFinished(Void result) {

			// Closes the wait dialog that the confirmation dialog's OK button opened, then reloads
			// the list.
			dismissDialog(263);
			logAdapter.requery();

			// Rebuilds the options menu so the delete-all entry disappears once the list is empty.
			invalidateOptionsMenu();

			Toast.makeText(getApplicationContext(),
					R.string.deleted, Toast.LENGTH_SHORT)
					.show();
		}
	}

	private class DeleteSelectedTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... voids) {
			return deleteSelectedInBackground(voids);
		}

		
		protected Void deleteSelectedInBackground(Void... voids) {

			// An empty set skips all database work; the finish step still runs.
			if (selectedPositions.size() > 0) {

				Integer[] positions = new Integer[selectedPositions.size()];
				// toArray fills and returns the exactly sized array, so itemIds starts as the
				// positions and is overwritten with ids in place; for example, positions 0 and 3
				// whose rows hold _id 17 and 42 become 17 and 42 in the same slots.
				Integer[] itemIds = selectedPositions.toArray(positions);
				Cursor cursor = logAdapter.currentCursor();

				// Map the selected list positions to the database ids.
				for (int i = 0; i < selectedPositions.size(); i++) {

					cursor.moveToPosition(itemIds[i]);
					itemIds[i] = cursor.getInt(cursor
							.getColumnIndex("_id"));
				}

				// Same mapping as the queries: 0 stays 0 and any other history type deletes from
				// set 1.
				int type = historyType == 0 ? 0 : 1;
				for (int i = 0; i < itemIds.length; i++) {
					// Remove the log from the database.
					BlockCounter.deleteLog(
							getApplicationContext(), type,
							itemIds[i]);
				}
			}

			return null;
		}

		@SuppressLint("NewApi")
		protected void onDeleteSelectedFinished(Void result) {

			dismissDialog(263);
			logAdapter.requery();
			// Ending the action mode also clears selectedPositions through onDestroyActionMode.
			finishSelectionMode();

			invalidateOptionsMenu();

			Toast.makeText(getApplicationContext(),
					R.string.deleted, Toast.LENGTH_SHORT)
					.show();
		}

		@Override
		protected void onPostExecute(Void result) {
			onDeleteSelectedFinished(result);
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {

			// While selecting, Back only ends the selection and does not leave the screen.
			if (selectionMode) {

				finishSelectionMode();
				return true;
			}
		}

		return super.dispatchKeyEvent(event);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
		
		// check password result
		Logger.debug("onActivityResult", "check resultCode" + String.valueOf(resultCode));
		
		// Request 13 is the detail screen; result 1 from it marks the password as checked.
		if (requestCode == 13 && resultCode == 1) {
			pwdChecked = true;
		}else if (100 == resultCode) {
			
			// Result 100 is a passed password check, and the request code says which delete was
			// waiting: 10 runs the selected delete, 11 shows the delete-all confirmation.
			switch (requestCode) {
			
			case 10:
				showDialog(263);
				new DeleteSelectedTask().execute();
				break;
			case 11:
				showDialog(265);
				break;
			default:
				break;
			}
			
			// Set for any request code that returns 100, so later deletes skip the password
			// screen.
			pwdChecked = true;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		Logger.debug(logTag, "onCreate()");
		super.onCreate(savedInstanceState);

		// enable back button
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(false);

		Tracker.initialize(this);

		setContentView(R.layout.wtp_history_detail);
		ActivityHelper.initActivity(this);
		
		historyType = this.getIntent().getIntExtra("WtpHistoryType", 0);
		// Type 0 starts with pwdChecked true, so its deletes never ask for a password; other types
		// ask until a check passes in this activity instance.
		if( historyType == 0 ){
			screenName = "WtpHistoryActivity_wrs";
			getSupportActionBar().setTitle(R.string.wtp_log_title);
			pwdChecked = true;
		}else{
			screenName = "WtpHistoryActivity_pc";
			getSupportActionBar().setTitle(R.string.pc_log_title);
		}
		
		getListView().setEmptyView(this.findViewById(R.id.empty));

		// The adapter queries in its constructor, so historyType must be read before this line.
		logAdapter = new HistoryAdapter(this, R.layout.wtp_log_item);
		setListAdapter(logAdapter);

		getListView().setOnItemClickListener(logAdapter);
		getListView().setOnItemLongClickListener(logAdapter);

		selectedPositions = new HashSet<Integer>();
	}

	private void startPasswordCheck(int resId) {

		Intent intent = new Intent(this, PasswordCheckActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("uninstall", 4);
		intent.putExtras(bundle);
		// The request code (10 or 11) comes back to onActivityResult to resume the waiting delete.
		startActivityForResult(intent, resId);
	}

	@Override
	protected Dialog onCreateDialog(int id) {

		Dialog dialog = null;

		switch (id) {
		case 263: {
			// Wait dialog shown while logs are deleted.
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.wait_deleting));
			progressDialog.setIndeterminate(true);
			// Not cancelable, so it stays up while a delete task runs; each task dismisses it in
			// its finish step.
			progressDialog.setCancelable(false);
			break;
		}
		case 265: {
			// Confirmation before deleting all logs.
			AlertDialogBuilder builder = new AlertDialogBuilder(this);
			AlertDialog logAlert = builder.setTitle(R.string.confirm)
					.setMessage(R.string.all_history_delete)
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

							// Uses the same wait dialog id that DeleteAllTask dismisses when done.
							showDialog(263);
							new DeleteAllTask().execute();
						}
					})
					.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					})
					.create();

			dialog = logAlert;
			break;
		}
		}

		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Delete all is offered only when the list has rows; invalidateOptionsMenu after each
		// requery re-runs this check.
		if (logAdapter.getCount() > 0) {
			// Item 11 deletes all logs, item 12 cancels.
			SubMenu deleteAll = menu.addSubMenu(R.string.delete_all);
			deleteAll.add(0, 11, 0,
					R.string.delete_all);
			deleteAll.add(0, 12, 0,
					R.string.cancel);
			deleteAll.getItem().setIcon(R.drawable.btn_action_delete)
					.setShowAsAction(
							com.actionbarsherlock.view.MenuItem.SHOW_AS_ACTION_ALWAYS);
		}

		return true;
	}

	@Override
	protected void onDestroy() {

		// Closes the adapter's current cursor; earlier ones were already closed by changeCursor.
		if (null != logAdapter && null != logAdapter.getCursor()
				&& !logAdapter.getCursor().isClosed()) {
			logAdapter.getCursor().close();
		}

		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		if (item.getItemId() == android.R.id.home) {
			this.finish();
		} else if (item.getItemId() == 11) {
			if (pwdChecked) {
				showDialog(265);
			} else {
				startPasswordCheck(11);
			}
		} else if (item.getItemId() == 12) {
			// Item 12 (Cancel) in the delete-all submenu closes the whole screen.
			this.finish();
		} else {
			return super.onOptionsItemSelected(item);
		}

		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@SuppressLint("NewApi")
	@Override
	public void onResume() {
		
		Logger.debug(logTag, "onResume()");
		super.onResume();
		// Reloads on every resume so the list matches the database after returning from other
		// screens, then rebuilds the menu to match the new row count.
		logAdapter.requery();

		invalidateOptionsMenu();
	}


	@Override
	protected void onStart() {

		super.onStart();
		// screenName is set in onCreate, which runs before onStart.
		Tracker.trackView(screenName);
	}

	@Override
	protected void onStop() {

		super.onStop();
	}
}
