/*
 * Shows on the Wi-Fi checker screen how many networks are trusted, and opens
 * WtpTrustedWifiActivity when the trusted-list row is tapped. Views are looked up in
 * onActivityCreated, once the host activity contains the inflated layout. The count is refreshed
 * on every resume, so it reflects deletions made in the list screen.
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
import com.pelsavio.tmmssuite.tracker.Tracker;
import com.pelsavio.tmmssuite.util.LogTagUtil;
import com.pelsavio.tmmssuite.wtp.storage.BlockCounter;

public class WtpWifiCheckerFragment extends SherlockFragment{
	private final static String TAG = LogTagUtil.makeLogTag(WtpWifiCheckerFragment.class);
	
	private Context context = null;
	private SherlockFragmentActivity activity = null;

	protected LinearLayout trustedListLayout;
	protected TextView  trustedDescView;
	
	/**
	 * Finds the views through the host activity, so they must already be in its view hierarchy.
	 */
	private void bindViews() {
		trustedListLayout = (LinearLayout) getActivity().findViewById(R.id.ll_trusted_list);
		trustedDescView = (TextView) getActivity().findViewById(R.id.tv_trusted_desc);	
		
		trustedListLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {						
				Intent intent = new Intent();					
				intent.setClass(WtpWifiCheckerFragment.this.getActivity(),WtpTrustedWifiActivity.class);
				startActivity(intent);
				Tracker.trackEvent(WtpWifiCheckerFragment.this.getActivity(),
						Tracker.CATEGORY_UI, getActivity().getClass().getSimpleName(),
						"TrustedWifiList", 1);
			}
			
		});
	}

	private void updateTrustedCount() {
		// context is the application context set in onActivityCreated, which runs before onResume
		// calls this method.
		int trusted = BlockCounter.getTrustedWifiCount(context);
		String descSrc = getString(R.string.wifi_trusted_desc);
		// The description format takes the count as an integer; 3 trusted networks fill its
		// placeholder with 3.
		String desc = String.format(descSrc, trusted);

		trustedDescView.setText(desc);			
	}
	
	@Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);
        Logger.debug(TAG, "onActivityCreated");
		
        activity = this.getSherlockActivity();
		context = activity.getApplicationContext();
		bindViews();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // The fragment instance survives configuration changes, and its views are bound again in
        // onActivityCreated each time.
        setRetainInstance(true);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.wtp_wifichecker_fragment, container, false);
	}

	@Override
	public void onResume() {
        super.onResume();
		
		updateTrustedCount();
	}
	
}
