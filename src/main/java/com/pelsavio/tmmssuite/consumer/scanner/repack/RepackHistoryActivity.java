/*
 * Lists history entries through HistoryAdapter, which handles both item clicks and long clicks.
 * enterActionMode starts an action mode titled with the number of entries in selectedItems. While
 * inActionMode is set, the back key ends that mode instead of leaving the screen. The options
 * submenu is offered only when the list has rows. Its clear item opens a confirmation dialog whose
 * listeners get this activity, and its other item closes the screen. Each resume registers the
 * activity with ListenerRegistry and refreshes the adapter.
 */
package com.pelsavio.tmmssuite.consumer.scanner.repack;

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
import com.pelsavio.tmmssuite.util.LogUtil;
import com.pelsavio.tmmssuite.tracker.TrackedListActivity;

import java.util.HashSet;

public class RepackHistoryActivity extends TrackedListActivity {

	HistoryAdapter adapter = null;

	/**
	 * Raw set created in onCreate; enterActionMode reads its size, so it must not be called before
	 * onCreate.
	 */
	HashSet selectedItems = null;

	/**
	 * Set by enterActionMode; dispatchKeyEvent reads it to decide whether back only exits the
	 * action mode.
	 */
	boolean inActionMode = false;
	ActionMode actionMode = null;

	Handler handler = new Handler();

	static final String LOG_TAG = LogUtil
			.getTag(RepackHistoryActivity.class);

	/*
	 * enters action mode
	 */
	final void enterActionMode() {
		actionMode = startActionMode(new ActionModeCallback(this));

		// The count goes into the format string as text; for example, three entries in
		// selectedItems fill the placeholder with "3".
		int count = selectedItems.size();
		String text = String.format(getString(2131231013), String
				.valueOf(count));
		actionMode.setTitle(text);

		inActionMode = true;
	}

	/*
	 * exits action mode
	 */
	final void exitActionMode() {
		// The null check lets exitActionMode run more than once without error.
		if (actionMode != null) {
			actionMode.finish();
			actionMode = null;
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean result = false;
		// Back is consumed (returns true) only while inActionMode is set; every other key goes to
		// the superclass.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && inActionMode) {
			exitActionMode();
			result = true;
		} else {
			result = super.dispatchKeyEvent(event);
		}

		return result;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(LOG_TAG, "onCreate()");

		super.onCreate(savedInstanceState);

		setContentView(2130903180);
		getSupportActionBar().setTitle(2131231387);

		// The list shows this view instead of rows whenever the adapter is empty.
		getListView().setEmptyView(findViewById(2131558792));

		adapter = new HistoryAdapter(this, this,
				2130903181);
		setListAdapter(adapter);
		getListView().setOnItemClickListener(adapter);
		getListView().setOnItemLongClickListener(adapter);

		selectedItems = new HashSet();

	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		// Dialog 263 is an indeterminate progress dialog that the user cannot cancel. Dialog 265
		// asks for confirmation, and any other id yields null.
		case 263: {
			ProgressDialog dlg = new ProgressDialog(this);
			dialog = dlg;

			dlg.setMessage(getString(2131231808));
			dlg.setIndeterminate(true);
			dlg.setCancelable(false);
			break;
		}
		case 265: {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(2131231097);
			builder.setMessage(2131231776);
			builder.setPositiveButton(2131231989,
					new ClearHistoryConfirmListener(this));
			builder.setNegativeButton(2131231090,
					new ClearHistoryCancelListener(this));
			dialog = builder.create();
			break;
		}
		default:
			dialog = null;
			break;
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// With no rows the menu stays empty; it is still reported as shown by returning true.
		if (adapter.getCount() > 0) {
			SubMenu subMenu = menu.addSubMenu(2131231095);

			// Ids 11 and 12 are matched in onOptionsItemSelected: 11 opens dialog 265, 12 calls
			// finish.
			subMenu.add(Menu.NONE, 11, Menu.NONE,
					2131231095);
			subMenu.add(Menu.NONE, 12, Menu.NONE,
					2131231090);

			MenuItem subMenuItem = subMenu.getItem();
			subMenuItem.setIcon(2130837656).setShowAsAction(
					MenuItem.SHOW_AS_ACTION_ALWAYS);
		}
		return true;
	}

	@Override
	protected void onDestroy() {

		// need to close adapter's cursor
		if (adapter != null && adapter.getCursor() != null
				&& !adapter.getCursor().isClosed()) {
			adapter.getCursor().close();
		}

		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		if (item.getItemId() == android.R.id.home) {
			finish();
			result = true;
		} else if (item.getItemId() == 11) {
			showDialog(265);
			result = true;
		} else if (item.getItemId() == 12) {
			finish();
			result = true;
		} else {
			result = super.onOptionsItemSelected(item);
		}

		return result;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onResume() {
		Log.d(LOG_TAG, "onResume()");

		super.onResume();

		// Registration happens on every resume, paired with a refresh so the list reflects any
		// change made while paused.
		ListenerRegistry.getInstance(this).register(this);

		adapter.refresh();
	}

}
