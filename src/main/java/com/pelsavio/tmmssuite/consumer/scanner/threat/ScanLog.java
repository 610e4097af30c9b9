/*
 * Lists scan log records from a cursor over the legacy scan log database, showing each entry's
 * scan type, result and time, and lets the user select several entries through an action mode.
 * newView creates a ViewHolder and stores it as the row's tag, bindView fills it from the cursor,
 * and the click handlers read it back without going to the cursor again. Selection is kept in the
 * inherited selectedIndices, keyed by each record's log index rather than its list position. Every
 * selection change posts refreshList through the handler so row backgrounds are redrawn. A plain
 * tap outside selection mode opens LogDetail with the row's data as extras.
 */
package com.pelsavio.tmmssuite.consumer.scanner.threat;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.pelsavio.tmmspersonal.R;
import com.pelsavio.tmmssuite.antimalware.data.ScanLogRecord;
import com.pelsavio.tmmssuite.consumer.antispam.DateFormatter;
import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.util.LogTagUtil;

public class ScanLog extends BaseLogActivity {
	private static final String TAG = LogTagUtil.getTag(ScanLog.class);

	/**
	 * Per-row cache: the two TextViews, plus the texts and numbers that the detail intent needs
	 * when the row is tapped.
	 */
	class ViewHolder {
		TextView scanTypeView;
		TextView timeView;

		String typeText;
		String timeText;
		String resultText;
		
		int installType;
		int logIndex;
	}

	public class LogListAdapter extends BaseLogAdapter {
		public LogListAdapter(Context context, int layout, int flag) {
			super(context, layout, flag);
			cursor = com.pelsavio.tmmssuite.antimalware.db.legacy.LegacyScanLogDb.getLogs(context);
			// Logs -1 when the query returned null, so that case can be told apart from an empty
			// log, which logs 0.
			Logger.log(TAG, "LogListAdapter: count = " + Integer.toString(cursor == null ? -1 : cursor.getCount()));
			updateCursor();
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			ViewHolder vHolder = (ViewHolder) view.getTag();
			ScanLogRecord sl = new ScanLogRecord(cursor);

			String scanType;
			// scan type 2 is a manual scan, anything else is real-time
			if (sl.scanType == 2) {
				scanType = (String) getText(R.string.manualscanlog);
			} else {
				scanType = (String) getText(R.string.realtimescanlog);
			}
			vHolder.typeText = scanType;
			// The row label joins the scan type, a separator string and the result, for example
			// the manual-scan label, the separator, then sl.result.
			vHolder.scanTypeView.setText(scanType + getText(R.string.log_sep) + sl.result);
			vHolder.installType = sl.installType;
			vHolder.timeView.setText(DateFormatter.format(ScanLog.this.context, sl.time));
			vHolder.timeText = String.valueOf(DateFormatter.format(ScanLog.this.context, sl.time));
			vHolder.resultText = sl.result;
			vHolder.logIndex = sl.index; 

			// Rows are recycled, so the transparent branch is needed to clear a selected
			// background left over from another record.
			if(selectedIndices.contains(vHolder.logIndex)) {
				view.setBackgroundResource(R.drawable.list_selector_background);
			} else {
				view.setBackgroundColor(getResources().getColor(android.R.color.transparent));
			}
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			View v = super.newView(context, cursor, parent);

			ViewHolder vHolder = new ViewHolder();
			vHolder.scanTypeView = (TextView) v.findViewById(R.id.scan_type);
			vHolder.timeView = (TextView) v.findViewById(R.id.time);

			v.setTag(vHolder);

			return v;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			ViewHolder vHolder = (ViewHolder) view.getTag();
			// Tapping a selected row deselects it; Integer.valueOf makes this remove the matching
			// value rather than treat logIndex as a position.
			if (selectedIndices.contains(vHolder.logIndex)) {
				selectedIndices.remove(Integer.valueOf(vHolder.logIndex));
				// Removing the last selection ends selection mode; otherwise the title shows the
				// new count, for example going from 3 selected to 2.
				if (selectedIndices.size() <= 0) {
					finishSelectionMode();
				} else {
					int selected = selectedIndices.size();
					String title = String.format(getString(R.string.selected), String.valueOf(selected));
					actionMode.setTitle(title);
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						refreshList();
					}
				});

			} else {
				// While selection mode is active, tapping an unselected row adds it, and the
				// return keeps the tap from also opening the detail screen.
				if (actionMode != null) {
					selectedIndices.add(Integer.valueOf(vHolder.logIndex));
					int selected = selectedIndices.size();
					String title = String.format(getString(R.string.selected), String.valueOf(selected));
					actionMode.setTitle(title);
					handler.post(new Runnable() {
						@Override
						public void run() {
							refreshList();
						}
					});

					return;
				}

				// Outside selection mode, and only when isBusy is false, the tap opens LogDetail;
				// "logtime" carries the formatted text currently on screen.
				if (!isBusy) {
					Intent intent = new Intent();
					ViewHolder vh = vHolder;
					if (vh != null) {
						intent.putExtra("logcategory", "scanlog");
						intent.putExtra("logtype", vh.typeText);
						intent.putExtra("logresult", vh.resultText);
						intent.putExtra("logtime", vh.timeView.getText());
						intent.putExtra("loginstalltype", vh.installType);
						intent.putExtra("logindex", ((ViewHolder) view.getTag()).logIndex);

						intent.setClass(getApplicationContext(), LogDetail.class);
						startActivity(intent);
					}
				}
			}
		}

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			// A long press on an unselected row adds it, and the first selection starts selection
			// mode before actionMode's title is set. A long press on an already selected row
			// changes nothing but still returns true, consuming the event.
			int logIndex = ((ViewHolder) view.getTag()).logIndex;
			if(!selectedIndices.contains(logIndex)) {
				selectedIndices.add(Integer.valueOf(logIndex));
				if(selectedIndices.size() == 1) {
					startSelectionMode();
				}

				int selected = selectedIndices.size();
				String title = String.format(getString(R.string.selected), String.valueOf(selected));
				actionMode.setTitle(title);
				handler.post(new Runnable() {
					@Override
					public void run() {
						refreshList();
					}
				});
			}
			return true;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		logType = 0;
		super.onCreate(savedInstanceState);
		// The adapter runs its log query in its constructor, so the list contents are loaded once
		// here, and setupListView is called only after the adapter exists.
		adapter = new LogListAdapter(this, R.layout.threat_log_item,
				adapterFlags);

		setupListView();
	}
}
