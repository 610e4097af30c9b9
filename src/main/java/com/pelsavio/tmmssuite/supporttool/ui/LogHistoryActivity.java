package com.pelsavio.tmmssuite.supporttool.ui;

import app.log.Logger2;

import android.database.Cursor;
import android.os.Bundle;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.pelsavio.tmmssuite.tracker.TrackedListActivity;

import java.util.HashSet;
import java.util.Set;

import app.util.AppUtils;

import supportui.LogHistoryAdapter;

public class LogHistoryActivity extends TrackedListActivity {
	public static final String logTag =Logger2.tagOf(LogHistoryActivity.class);
	public LogHistoryAdapter adapter = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Logger2.debug(logTag, "onCreate()");
		super.onCreate(savedInstanceState);
		setContentView(2131558678);

		getSupportActionBar().setTitle(getString(2131887310));

		if (listView == null) listView = (ListView)findViewById(android.R.id.list);
		View emptyView = findViewById(2131362297);
		listView.setEmptyView(emptyView);
		adapter = new LogHistoryAdapter(this, this);

		if (listView == null) listView = (ListView)findViewById(android.R.id.list);
		listView.setAdapter(adapter);

		Set<String> selected = new HashSet<String>();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		int count = adapter.getCount();
		return true;
	}

	@Override
	public void onDestroy() {
		if (adapter != null && adapter.getCursor() != null && !adapter.getCursor().isClosed())
			adapter.getCursor().close();
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
			case 12:
				AppUtils.navigateBack(this);
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onResume() {
		Logger2.debug(logTag, "onResume()");
		super.onResume();

		// Reload the history rows and refresh the list
		Cursor cursor = adapter.cursor;
		if (cursor != null && !cursor.isClosed()) {
			cursor.requery();
		}
		adapter.owner.listAdapter.notifyDataSetChanged();
	}
}
