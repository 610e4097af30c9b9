/*
 * Lists the trusted Wi-Fi networks stored through BlockCounter and lets the user delete a chosen
 * subset or all of them. The adapter queries the trusted-network rows and shows each BSSID and
 * name. Taps and long taps add cursor positions to selectedPositions, and the first selection
 * opens an action mode whose title shows the count. Deletes run in AsyncTasks behind progress
 * dialog 263, then requery, close the action mode and rebuild the options menu. Both delete paths
 * check passwordVerified first; when it is false they go through PasswordCheckActivity and resume
 * in onActivityResult.
 */
package com.pelsavio.tmmssuite.consumer.wtp;

import android.annotation.SuppressLint;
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
import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.password.ui.PasswordCheckActivity;
import com.pelsavio.tmmssuite.tracker.BaseSherlockListActivity;
import com.pelsavio.tmmssuite.tracker.Tracker;
import com.pelsavio.tmmssuite.util.ActivityHelper;
import com.pelsavio.tmmssuite.util.LogTagUtil;
import com.pelsavio.tmmssuite.wtp.storage.BlockCounter;
import com.pelsavio.uicomponent.dialog.AlertDialogBuilder;

import java.util.HashSet;

public class WtpTrustedWifiActivity extends BaseSherlockListActivity {
	private final static String TAG = LogTagUtil.makeLogTag(WtpTrustedWifiActivity.class);

	private TrustedWifiAdapter adapter = null;
	/**
	 * Cursor positions, not row ids, of the rows picked in action mode. bindView highlights rows
	 * by these, and DeleteSelectedTask turns them into _id values, so they match rows only while
	 * the cursor order is unchanged.
	 */
	private HashSet<Integer> selectedPositions = null;
	/**
	 * True from enterActionMode until onDestroyActionMode. It controls how the back key is handled
	 * and whether a tap toggles a selection.
	 */
	private boolean inActionMode = false;
	private ActionMode actionMode = null;
	private Handler handler = new Handler();
	/**
	 * Starts true, so delete actions go straight to their dialogs; when it is false they first
	 * launch the password check.
	 */
	private boolean passwordVerified = true;

	/**
	 * The request code is the pending action (10 for selected rows, 11 for delete all), so
	 * onActivityResult can tell which delete to resume.
	 */
	private void startPasswordCheck(int requestType) {
		Intent it = new Intent(this, PasswordCheckActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("uninstall", 4);
		it.putExtras(bundle);
		startActivityForResult(it, requestType);
	}

	/**
	 * Called right after the first position is added, so the title shows a count of 1; the
	 * selected string is a format whose one placeholder takes the count.
	 */
	private void enterActionMode() {
		actionMode = startActionMode(new ActionModeCallback());
        int counter = selectedPositions.size();
        String selected = getString(R.string.selected);
        String title = String.format(selected, String.valueOf(counter));
        actionMode.setTitle(title);
		inActionMode = true;
	}

	/**
	 * finish() triggers ActionModeCallback.onDestroyActionMode, which clears the selection and
	 * resets inActionMode. Setting the field to null stops a second call from finishing the mode
	 * again.
	 */
	private void exitActionMode() {
		if (null != actionMode) {
			actionMode.finish();
			actionMode = null;
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean handled = false;
		// Back while the action mode is open only closes the action mode and consumes the event,
		// so the activity stays open.
		if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) && inActionMode) {
			exitActionMode();
			handled = true;
		} else {
			handled = super.dispatchKeyEvent(event);
		}
		return handled;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Logger.debug("onActivityResult", "check resultCode" + String.valueOf(resultCode));
		// Request 13 with result 1 only marks the password as verified and starts nothing.
		if (requestCode == 13 &&
			resultCode == 1) {
			passwordVerified = true;
		}
		else if (100 == resultCode) {
			// password check succeeded: continue the pending delete request
			switch (requestCode) {			
			// Request 10 resumes deleting the selected rows, showing the progress dialog before
			// the task starts.
			case 10:
				showDialog(263);
				new DeleteSelectedTask().execute();
				break;
			// Request 11 reopens the delete-all confirmation instead of deleting straight away.
			case 11:
				showDialog(265);
				break;
			}	
			passwordVerified = true;
		}				
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Logger.debug(TAG, "onCreate()");
		super.onCreate(savedInstanceState);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
		Tracker.init(this);
		setContentView(R.layout.wtp_wifi_detail);
		ActivityHelper.setupWindow(this);
		getSupportActionBar().setTitle(R.string.wifi_trusted_list);

		// The layout's empty view shows whenever the adapter has no rows.
		getListView().setEmptyView(findViewById(R.id.empty));
		adapter = new TrustedWifiAdapter(this, R.layout.wtp_wifi_item);
		setListAdapter(adapter);

		// The adapter handles both kinds of click because it reads and updates selectedPositions
		// and the action mode.
		getListView().setOnItemClickListener(adapter);
		getListView().setOnItemLongClickListener(adapter);
		// Created before any row can be clicked; bindView and the click handlers read this set.
		selectedPositions = new HashSet<Integer>();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog d = null;
		switch (id) {
		// Delete-all confirmation: OK shows progress dialog 263 and runs DeleteAllTask, and Cancel
		// only closes the dialog.
		case 265:
			d = new AlertDialogBuilder(this).setTitle(R.string.confirm)
					.setMessage(R.string.wifi_trusted_delete_all)
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							showDialog(263);
							new DeleteAllTask().execute();
						}
					})
					.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {						
						}
					}).create();
			break;

		// Indeterminate progress dialog that cannot be cancelled, shown during either delete task
		// and dismissed in that task's completion callback.
		case 263:
			ProgressDialog pd = new ProgressDialog(this);
			d = pd;
			pd.setMessage(getString(R.string.wait_deleting));
			pd.setIndeterminate(true);
			pd.setCancelable(false);
			break;

		}

		return d;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The delete-all submenu exists only while there are rows. invalidateOptionsMenu runs
		// after each resume and after each delete, so the submenu disappears once the list is
		// empty.
		if (adapter.getCount() > 0) {
			SubMenu subMenu = menu.addSubMenu(R.string.delete_all);
			// Item 11 deletes everything and item 12 closes the activity; both are handled in
			// onOptionsItemSelected.
			subMenu.add(0, 11, 0, R.string.delete_all);
			subMenu.add(0, 12, 0, R.string.cancel);
			subMenu.getItem().setIcon(R.drawable.btn_action_delete).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		}
		return true;
	}

	@Override
	protected void onDestroy() {
		// Closes only the cursor the adapter holds now, because changeCursor closed each earlier
		// cursor when it replaced it.
		if (adapter != null) {
			if (adapter.getCursor() != null && !adapter.getCursor().isClosed()) {
				adapter.getCursor().close();
			}
		}
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		if (item.getItemId() == android.R.id.home) {
			finish();
		} else if (item.getItemId() == 11) {
			// Without verification, delete all goes through the password screen first and resumes
			// in onActivityResult under request code 11.
			if (passwordVerified) {
				showDialog(265);
			} else {
				startPasswordCheck(11);
			}				
		} else if (item.getItemId() == 12) {
			finish();
		} else {
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@SuppressLint("NewApi")
	@Override
	public void onResume() {
		Logger.debug(TAG, "onResume()");
		super.onResume();
		// Requeries on every resume so the list shows rows added or removed while the screen was
		// away.
		adapter.refresh();
		invalidateOptionsMenu();			
	}

	@Override
	protected void onStart() {
		super.onStart();
		Tracker.trackScreen(getClass().getSimpleName());
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Holds each row's child views; newView stores it as the row's tag so bindView does not need
	 * findViewById.
	 */
	private class ViewHolder {
		TextView bssidView = null;
		TextView nameView = null;
	}

	private class TrustedWifiAdapter extends SimpleCursorAdapter implements
            AdapterView.OnItemClickListener,
            AdapterView.OnItemLongClickListener {

		/**
		 * Latest cursor from BlockCounter. reloadCursor hands it to changeCursor, which closes the
		 * previous cursor.
		 */
		private Cursor cursor = null;

		public TrustedWifiAdapter(Context context, int layout) {
			// The from and to mappings are empty because bindView fills the views itself.
			super(context, layout, null, new String[] {}, new int[] {});
			cursor = BlockCounter.queryTrustedWifi(getApplicationContext());
			reloadCursor();
		}

		public void reloadCursor(){
			changeCursor(cursor);
		}

		public Cursor currentCursor(){
			return getCursor();
		}
			
		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			ViewHolder holder = (ViewHolder) view.getTag();

			holder.bssidView.setText(cursor.getString(cursor.getColumnIndex("WifiBSSID")));
			holder.nameView.setText(cursor.getString(cursor.getColumnIndex("WifiName")));

			// Highlighting depends on the cursor position, the same value the click handlers
			// store.
			if (selectedPositions.contains(cursor.getPosition())) {
				view.setBackgroundResource(R.drawable.list_selector_background);
			} else {
				view.setBackgroundColor(getResources().getColor(android.R.color.transparent));
			}
		}

		public void deleteAllTrusted() {
			Logger.debug(TAG, "delete all trusted wifi from database");
			BlockCounter.deleteAllTrustedWifi(getApplicationContext());
		}

		/**
		 * Runs a fresh query, then changeCursor. It is used after every selection change to redraw
		 * highlights, and after each delete.
		 */
		public void refresh() {
			cursor = BlockCounter.queryTrustedWifi(getApplicationContext());
			reloadCursor();
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup root) {
			View view = super.newView(context, cursor, root);

			ViewHolder holder = new ViewHolder();
			holder.bssidView = (TextView) view.findViewById(R.id.wifi_bssid);
			holder.nameView = (TextView) view.findViewById(R.id.wifi_name);
			view.setTag(holder);

			return view;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Rows without a ViewHolder tag are ignored.
			if (view.getTag() == null) {
				return;
			}
			// Outside action mode a plain tap acts like a long tap: it selects the row and opens
			// the action mode.
			if (!inActionMode) {
				this.onItemLongClick(parent, view, position, id);
			} else {
				// In action mode a tap toggles the row. The int is boxed to Integer, so remove
				// deletes that value from the set.
				if (selectedPositions.contains(position)) {
					selectedPositions.remove(position);

					// Deselecting the last row closes the action mode, which also clears the set
					// and resets the flag.
					if(selectedPositions.size() <= 0){
                        exitActionMode();
					}else{
                        int counter = selectedPositions.size();
                        String selected = getString(R.string.selected);
                        String title = String.format(selected, String.valueOf(counter));
                        actionMode.setTitle(title);
					}
					// The refresh is posted rather than run inline, so the list rebinds after the
					// current click is handled and the highlights repaint.
					handler.post(new Runnable() {
						@Override
						public void run() {
							adapter.refresh();
						}
					});
				} else {
					selectedPositions.add(position);
                    int counter = selectedPositions.size();
                    String selected = getString(R.string.selected);
                    String title = String.format(selected, String.valueOf(counter));
                    actionMode.setTitle(title);
					handler.post(new Runnable() {
						@Override
						public void run() {
							adapter.refresh();
						}
					});
				}
			}
		}

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Only an unselected row is added; a long tap on a row that is already selected
			// changes nothing but still consumes the event.
			if (view.getTag() == null || !selectedPositions.contains(position)) {
				selectedPositions.add(position);
				// A size of 1 means this is the first selection, so the action mode opens before
				// its title is set below.
				if(selectedPositions.size() == 1){
					enterActionMode();
				}
                int counter = selectedPositions.size();
                String selected = getString(R.string.selected);
                String title = String.format(selected, String.valueOf(counter));
                actionMode.setTitle(title);
				handler.post(new Runnable() {
					@Override
					public void run() {
						TrustedWifiAdapter.this.refresh();
					}

				});
			}
			return true;
		}
	}

	/**
	 * Item 10 deletes the selected rows, going through the password check first when
	 * passwordVerified is false.
	 */
	protected class ActionModeCallback implements ActionMode.Callback {
		@Override
	    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			switch (item.getItemId()) {
	        case 10:
                if (passwordVerified) {
                    showDialog(263);
                    new DeleteSelectedTask().execute();
                }
                else {
                    startPasswordCheck(10);
                }
	            break;
	               
	        default:
	            break;
	    }
	    return true;
	    }

		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			SubMenu subMenu = menu.addSubMenu(R.string.delete);
			subMenu.add(0, 10, 0, R.string.delete);
			subMenu.add(0, 12, 0, R.string.cancel);
			subMenu.getItem().setIcon(R.drawable.btn_action_delete).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			return true;
		}

		/**
		 * Runs however the mode ends (back key, done button or exitActionMode), so selection state
		 * is reset in one place.
		 */
		@Override
		public void onDestroyActionMode(ActionMode mode) {
			selectedPositions.clear();
			adapter.refresh();
			inActionMode = false;
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			return true;
		}
		
   }
	
	/**
	 * Deletes the rows at the selected positions in the background, then restores the UI on the
	 * main thread.
	 */
	private class DeleteSelectedTask extends AsyncTask<Void, Void, Void> {	
		
		protected Void deleteSelected(Void... params) {	
			if (selectedPositions.size() > 0) {
				// positionArray first receives the positions and is then overwritten in place with
				// row ids: positions {0, 2} whose rows hold _id 5 and 9 become {5, 9}.
				Integer[] deleteArray = new Integer[selectedPositions.size()];
				Integer[] positionArray = selectedPositions.toArray(deleteArray);

				Cursor cursor = adapter.currentCursor();

				//get ids of positions
				for (int i = 0; i < selectedPositions.size(); i++) {
					// Positions are looked up in the adapter's current cursor, so the ids come
					// from the rows that were highlighted.
					cursor.moveToPosition(positionArray[i]);
					positionArray[i] = cursor.getInt(cursor.getColumnIndex("_id"));
				}

				//delete by ids
				for (int i = 0; i < positionArray.length; i++) {
					BlockCounter.deleteTrustedWifi(getApplicationContext(), positionArray[i]);
				}
			}
			
			return null;
		}
		
		@SuppressLint("NewApi")
		protected void onDeleteSelectedDone(Void result) {
			// Dismisses the progress dialog, requeries, closes the action mode (which clears the
			// selection) and rebuilds the menu so delete all disappears if no rows remain.
			dismissDialog(263);
			adapter.refresh();
			exitActionMode();
			invalidateOptionsMenu();
                Toast.makeText(getApplicationContext(), R.string.deleted, Toast.LENGTH_SHORT).show();
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			return deleteSelected(params);
		}
		
		@SuppressLint("NewApi")
		@Override
		protected void onPostExecute(Void result) {	
			onDeleteSelectedDone(result);
		}	
		 
	 }
	
	/**
	 * Deletes every trusted row off the main thread; it leaves the action mode alone because
	 * delete all comes from the options menu.
	 */
	private class DeleteAllTask extends AsyncTask<Void, Void, Void> {	
		
		protected Void deleteAll(Void... params) {			
			adapter.deleteAllTrusted();
			return null;
		}
		
		@SuppressLint("NewApi")
		protected void onDeleteAllDone(Void result) {
			dismissDialog(263);
			adapter.refresh();
			invalidateOptionsMenu();
			Toast.makeText(getApplicationContext(), R.string.deleted, Toast.LENGTH_SHORT).show();
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			return deleteAll(params);
		}
		
		@SuppressLint("NewApi")
		@Override
		protected void onPostExecute(Void result) {	
			onDeleteAllDone(result);
		}	
		 
	 }
}
