/*
 * Shows two totals, the number of stored scan events and the number of update log entries, and
 * opens the scan history or update log screen when the matching row is tapped. The views are
 * looked up through the host activity, so bindViews runs in onActivityCreated, once the activity's
 * layout holds this fragment's inflated view. onResume comes after that in the lifecycle, so
 * refreshCounts can rely on the TextViews already being bound, and it recounts each time the
 * fragment becomes visible again.
 */
package com.pelsavio.tmmssuite.consumer.scanner.threat;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.pelsavio.tmmspersonal.R;
import com.pelsavio.tmmssuite.antimalware.db.ScanEventDatabase;
import com.pelsavio.tmmssuite.antimalware.db.UpdateResultLogger;
import com.pelsavio.tmmssuite.consumer.scanner.scandevice.ScanHistoryActivity;

public class HistoryFragment extends SherlockFragment {

	private TextView scanLogNumber = null;
	private TextView updateNumber = null;
	private LinearLayout scanHistoryLayout = null;
	private LinearLayout updateHistoryLayout = null;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		bindViews();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The instance survives configuration changes, but its views are recreated, which is why
		// the view fields are bound again on every onActivityCreated.
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {	
		return inflater.inflate(R.layout.threat_log, container, false);
	}

	@Override
	public void onResume() {
		super.onResume();
		refreshCounts();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onStart() {
		super.onStart();
	}
	
	/**
	 * Uses getActivity().findViewById rather than this fragment's own root view, so these ids must
	 * resolve within the activity's whole view hierarchy.
	 */
	private void bindViews() {
		scanHistoryLayout = (LinearLayout) getActivity().findViewById(R.id.ll_scan_history);
		updateHistoryLayout = (LinearLayout) getActivity().findViewById(R.id.ll_update_history);
		
		scanLogNumber = (TextView) getActivity().findViewById(R.id.tv_scan_log_number);
		updateNumber = (TextView) getActivity().findViewById(R.id.tv_update_number);
		
		scanHistoryLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getActivity(), ScanHistoryActivity.class);
				startActivity(i);
			}
		});
		
		updateHistoryLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getActivity(), UpdateLog.class);
				startActivity(i);
			}
		});
	}
	
	/**
	 * Takes the update count from the row count of a fresh log cursor and the scan count from the
	 * event database; a null cursor is shown as "0" instead of failing.
	 */
	private void refreshCounts(){
		Cursor updateCursor = UpdateResultLogger.queryLogs(getActivity().getApplicationContext());
		int scanEventsQty = ScanEventDatabase.getInstance(getActivity().getApplicationContext()).getEventCount(); 
		scanLogNumber.setText(Integer.toString(scanEventsQty));
		updateNumber.setText(Integer.toString(updateCursor == null? 0 : updateCursor.getCount()));
		
		// Closed only after getCount has been read, and only if still open, so the query's cursor
		// is not left open between resumes.
		if (updateCursor != null && !updateCursor.isClosed()) {
			updateCursor.close();
		}
	}
}
