/*
 * Lists privacy log entries and lets the user select several of them or clear the whole log.
 * HistoryListAdapter is the list's adapter and its click and long-click listener, and it is given
 * this activity. selectedItems, inSelectionMode and actionMode are package-visible for those
 * collaborators. startSelectionMode opens a contextual action bar titled with the selected count,
 * and the back key ends it while inSelectionMode is set. Clearing goes through the options menu, a
 * confirmation dialog and its two listeners.
 */
package com.pelsavio.tmmssuite.consumer.scanner.privacy;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;

import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.pelsavio.tmmssuite.antimalware.event.ListenerRegistry;
import com.pelsavio.tmmspersonal.R;
import com.pelsavio.tmmssuite.tracker.TrackedListActivity;
import com.pelsavio.tmmssuite.util.LogUtil;

import java.util.HashSet;

public class PrivacyHistoryActivity extends TrackedListActivity {

	static final String TAG = LogUtil.makeTag(PrivacyHistoryActivity.class);
	HistoryListAdapter adapter = null;
	/**
	 * Created in onCreate; its size is the count shown in the action-mode title.
	 */
	HashSet selectedItems = null;
	/**
	 * Set true by startSelectionMode; while it is true, dispatchKeyEvent turns the back key into
	 * ending selection mode.
	 */
	boolean inSelectionMode = false;
	ActionMode actionMode = null;
	/**
	 * Created when the activity object is constructed, so it posts to that thread's looper.
	 */
	Handler handler = new Handler();

	final void startSelectionMode() {
		actionMode = startActionMode(new SelectionActionModeCallback(this));
		int itemCount = selectedItems.size();
		// The count is passed as a string to the mark_selected_count format; e.g. 3 selected items
		// are formatted in as "3".
		String title = String.format(getString(R.string.mark_selected_count),
				String.valueOf(itemCount));
		actionMode.setTitle(title);
		inSelectionMode = true;
	}

	final void finishSelectionMode() {
		// The null check makes a repeated call do nothing, and clearing the field lets
		// startSelectionMode store a fresh mode later.
		if (actionMode != null) {
			actionMode.finish();
			actionMode = null;
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent e) {
		// Only the back key is intercepted, and only in selection mode; returning true consumes
		// it, so the activity stays open.
		if (e.getKeyCode() == KeyEvent.KEYCODE_BACK && inSelectionMode) {
			finishSelectionMode();
			return true;
		}
		return super.dispatchKeyEvent(e);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate()");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.history_list);
		getSupportActionBar().setTitle(R.string.privacy_logs_header);
		// With no rows, the empty view is shown in place of the list.
		getListView().setEmptyView(findViewById(R.id.history_list_empty));

		adapter = new HistoryListAdapter(this, this, R.layout.history_item);
		setListAdapter(adapter);
		getListView().setOnItemClickListener(adapter);
		getListView().setOnItemLongClickListener(adapter);

		selectedItems = new HashSet();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Dialog ids are bare numbers: 265 is the one the clear-logs menu item opens, 263 builds a
		// non-cancelable indeterminate loading dialog, and any other id yields null.
		switch (id) {
		case 263: {
			ProgressDialog progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getString(R.string.menu_loading));
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);
			return progressDialog;
		}
		case 265: {
			return new AlertDialog.Builder(this)
					.setTitle(R.string.clear_logs_menu_item)
					.setMessage(R.string.clear_logs_confirmation)
					.setPositiveButton(R.string.ok_button,
							new ConfirmDialogListener(this))
					.setNegativeButton(R.string.cancel_button,
							new CancelDialogListener(this)).create();
		}
		default: {
			return null;
		}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The clear-logs submenu is added only when the log has entries; with none, the menu stays
		// empty.
		if (adapter.getCount() > 0) {
			SubMenu sub_menu = menu
					.addSubMenu(R.string.clear_logs_sub_menu_item);
			// Item ids 11 and 12 are matched in onOptionsItemSelected: 11 opens dialog 265, 12
			// closes the screen.
			sub_menu.add(0, 11, 0,
					R.string.clear_logs_sub_menu_item);
			sub_menu.add(0, 12, 0, R.string.cancel_button);
			MenuItem submenuItem = sub_menu.getItem();
			submenuItem.setIcon(R.drawable.ic_actionbar_cancel);

			// The submenu is shown as an action-bar icon instead of going to the overflow.
			submenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		}
		return true;
	}

	@Override
	protected void onDestroy() {
		if (adapter!=null && adapter.getCursor() != null && !adapter.getCursor().isClosed()) {
			adapter.getCursor().close();
		}
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		} else if (item.getItemId() == 11) {
			showDialog(265);
		} else if (item.getItemId() == 12) {
			finish();
		} else {
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onResume() {
		Log.d(TAG, "onResume()");
		super.onResume();
		// Registers this activity with the listener registry on each resume, then reloads the
		// adapter so entries added while away appear.
		ListenerRegistry.getInstance(this).register(
				this);
		adapter.reload();

	}

}
