/*
 * Shows a clickable summary for one history type: a title, the number of blocked items from
 * BlockCounter, and a tap target that opens WtpHistoryActivity for that type. The host calls
 * setHistoryType before the fragment is attached. onActivityCreated then captures the application
 * context and wires the views, and onResume refreshes the count each time the fragment returns to
 * the foreground.
 */
package com.pelsavio.tmmssuite.consumer.wtp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.pelsavio.tmmspersonal.R;
import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.util.LogTagUtil;
import com.pelsavio.tmmssuite.wtp.storage.BlockCounter;

public class WtpHistoryFragment extends SherlockFragment {

	private static final String logTag = LogTagUtil.makeTag(WtpHistoryFragment.class);

	protected LinearLayout listLayout;
	protected TextView titleView;
	protected TextView descView;

	private Context appContext = null;
	private SherlockFragmentActivity hostActivity = null;
	
	private int historyType = 0;

	private void initViews(){
		
		// Views are found in the host activity's hierarchy, so the layout holding them must
		// already be attached when onActivityCreated runs.
		listLayout = (LinearLayout) getActivity().findViewById(R.id.ll_blocked_history);
		descView = (TextView) getActivity().findViewById(R.id.tv_history_desc);
		titleView = (TextView) getActivity().findViewById(R.id.tv_history_title);
		titleView.setText(historyType == 0 ? R.string.wtp_log : R.string.pc_log);
		
		listLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent();
				
				intent.setClass(getActivity(), WtpHistoryActivity.class);
				// Passes the same type so the list screen queries the matching logs.
				intent.putExtra("WtpHistoryType", historyType);
				
				startActivity(intent);		
			}
		});		
	}
	
	/**
	 * Update the block count shown in the description text.
	 */
	private void updateBlockCount() {

		// appContext is set in onActivityCreated, which runs before onResume calls this.
		int count = BlockCounter.getBlockCount(appContext, historyType);
		descView.setText(String.format(getString(R.string.wtp_block_count),
				String.valueOf(count)));
	}
	
	
	/**
	 * Returns this so the call can follow the constructor; it must run before onActivityCreated
	 * because initViews reads the type for the title.
	 */
	public WtpHistoryFragment setHistoryType( int type ){
		
		historyType = type;
		
		return this;
	}
	

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		Logger.debug(logTag, "onActivityCreated");

		hostActivity = this.getSherlockActivity();
		appContext = hostActivity.getApplicationContext();
		
		initViews();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The retained instance keeps historyType across configuration changes, since the type is
		// held only in a field and not in arguments.
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		return inflater.inflate(R.layout.wtp_history_fragment, container, false);
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// Refreshing here updates the count after deletes made on the history screen.
		updateBlockCount();
	}
	



}
