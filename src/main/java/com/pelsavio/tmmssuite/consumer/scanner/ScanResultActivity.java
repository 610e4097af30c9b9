/*
 * Shows the results of a scan on one page of threats, privacy apps or repackaged apps, driven by
 * the bit mask scanType (bit 1 threats, bit 2 privacy, bit 4 repack). onCreate reads the
 * "display_type" and "SCAN_TYPE_TAG" extras and bumps the scan counter. It then runs loadScanType,
 * bindViews, initActionBar and initResultLists in that order, because each step uses fields set by
 * the one before. onResume calls releaseScans and then redraws with updateView, and onDestroy
 * closes the adapters' cursors. A static instance field keeps the latest screen so that a new one
 * opened with a display type can finish it.
 */
package com.pelsavio.tmmssuite.consumer.scanner;

import com.pelsavio.tmmspersonal.R;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.pelsavio.tmmssuite.antimalware.event.ListenerRegistry;
import com.pelsavio.tmmssuite.antimalware.scan.ThreatScanner;
import com.pelsavio.tmmssuite.assets.AssetDrawables;
import prefs.AppPreferences;
import app.menu.MenuCommonOperation;
import com.pelsavio.tmmssuite.common.AppInitializer;
import com.pelsavio.tmmssuite.util.LogUtil;
import app.util.AppUtils;
import app.log.Logger2;
import com.pelsavio.tmmssuite.tracker.Tracker;

public class ScanResultActivity extends SherlockFragmentActivity {

	static final String TAG = LogUtil.getTag(ScanResultActivity.class);
	/**
	 * Set at the end of onCreate and cleared in onDestroy; finishInstance uses it.
	 */
	private static ScanResultActivity instance = null;

	private ImageView iconView = null;
	private TextView titleText = null;
	private TextView summaryText = null;
	private TextView detailText = null;
	private TextView secondaryButton = null;
	private TextView primaryButton = null;

	private ExpandableListView threatList = null;
	private ExpandableListView privacyList = null;
	private ExpandableListView repackList = null;
	private LinearLayout container = null;

	// scan type
	private int scanType = 0;

	private MenuCommonOperation scanStats;
	/**
	 * Page being shown: 1 is threats, 4 is repack, and any other value is treated as the privacy
	 * page by updateView.
	 */
	private int resultPage = 0;
	
	private int pageCount = 0;
	private int threatCount = 0;
	private int privacyCount = 0;
	private int totalCount = 0;

	ThreatResultAdapter threatAdapter = null;
	private PrivacyResultAdapter privacyAdapter = null;
	private RepackResultAdapter repackAdapter = null;
	
	ThreatScanner threatScanner = null;
	ListenerRegistry privacyScanner = null;
	
	String trackingName = null;

	private View.OnClickListener scanClickListener = new ScanClickListener(this);
	
	private View.OnClickListener detailClickListener = new DetailClickListener(this);

	public final String playStoreUrl = "https://play.google.com/store/apps/details?id=";
	public final String marketUrl = "market://details?id=";
	
	/**
	 * Dialog id 1019 builds the cancelable usage-access warning; any other id returns null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch(id) {
		case 1019: {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.warning_usage_access);
			builder.setMessage(getResources().getString(R.string.warning_msg_grant_privacy_app_usage_permission));
			builder.setCancelable(true);
			builder.setNegativeButton(R.string.ignore, new DialogPositiveListener(this));
			builder.setPositiveButton(R.string.grant_permission, new DialogNegativeListener(this));
			dialog = builder.create();
		} break;
		}
		return dialog;
	}

	/**
	 * Only when all three bits are set does displayType pick the page (1 threats, 4 repack,
	 * anything else privacy) and redraw at once. Single-scan cases only set the title and tracking
	 * name, and onResume redraws later.
	 */
	private void initActionBar(int displayType){
		Log.d(TAG, "initActionBar, mScanTypemScanType: " + scanType);
		
		//all scan types
		if ((scanType & 1) != 0 && (scanType & 2) != 0 && (scanType & 4) != 0) {
			
			// Read by onStart, which runs after this has been set in onCreate.
			trackingName = "BothScan_result";
			
			//threat scan	
			if(displayType == 1){
				getSupportActionBar().setTitle(R.string.scan_threats);
				resultPage = 1;
				updateView();
			//repack scan
			}else if(displayType == 4){
				getSupportActionBar().setTitle(R.string.scan_repack_apps);
				resultPage = 4;
				updateView();
				
			}else{
				getSupportActionBar().setTitle(R.string.scan_privacy_apps);
				resultPage = 2;
				updateView();
			}
			
		} else if ((scanType & 1) != 0) {
			
			trackingName = "ThreatScan_result";
			getSupportActionBar().setTitle(R.string.scan_threats);
		} else if ((scanType & 4) != 0) {
			
			trackingName = "RepackScan_result";
			getSupportActionBar().setTitle(R.string.scan_repack_apps);
		} else {
			
			trackingName = "PrivacyScan_result";
			getSupportActionBar().setTitle(R.string.scan_privacy_apps);
		}
	}
	
	
	/**
	 * Relies on the adapters built in initResultLists during onCreate for each bit that is set;
	 * with releaseListeners true it also unregisters this activity from the matching scanner.
	 */
	private void releaseScans(boolean releaseListeners) {
		
		//release threat resource
		if((scanType & 1) != 0){
			
			if (releaseListeners) {
				ThreatScanner.getInstance(this).unregister(this);
			}
	
			threatAdapter.release();
		}
		//release privacy resource
		if((scanType & 2) != 0){
			
			if (releaseListeners) {
				ListenerRegistry.getInstance(this).unregister(this);
			}
			
			privacyAdapter.release();
		}
		//release repack resource
		if((scanType & 4) != 0){
			
			if (releaseListeners) {
				ListenerRegistry.getInstance(this).unregister(this);
			}
			
			repackAdapter.release();
		}
	}
	
	/**
	 * Finishes the screen created before this one, if it still exists.
	 */
	private static void finishInstance() {
		if (instance != null) {
			instance.finish();
		}
	}
	
	/**
	 * The stored type wins only when it has all three bits, otherwise a non-zero preset replaces
	 * it. For example, stored 7 with preset 1 stays 7, and stored 3 with preset 4 becomes 4. A
	 * preset of 0 always keeps the stored value.
	 */
	private void loadScanType(int type) {
		scanType = AppInitializer.getScanType();
		if (type != 0 && ((scanType & 1) == 0 || (scanType & 2) == 0 || (scanType & 4) == 0) ) {
			scanType = type;
		}
		Log.d(TAG, "mScanType: " + scanType + ", presetScanType: " + type);
		
		// The page starts equal to the mask, so a mask of 3 is shown by updateView as the privacy
		// page.
		resultPage = scanType;
		pageCount = AppInitializer.getPageCount();
		threatCount = AppInitializer.getThreatCount();
		privacyCount = AppInitializer.getPrivacyCount();
		
		// Threat and repack scans use the overall scan total; a privacy-only scan uses the privacy
		// total.
		if ((scanType & 1) != 0) {
			
			totalCount = AppInitializer.getScanTotal();
		} else if ((scanType & 4) != 0) {
			
			totalCount = AppInitializer.getScanTotal();
		} else {
			
			totalCount = AppInitializer.getPrivacyTotal();
		}
	}
	
	private void bindViews() {
		
		iconView = (ImageView) findViewById(R.id.resultIcon);
		titleText = (TextView) findViewById(R.id.resultTitle);
		summaryText = (TextView) findViewById(R.id.resultSummary);
		detailText = (TextView) findViewById(R.id.resultDetail);
		secondaryButton = (TextView) findViewById(R.id.scanAgainButton);
		primaryButton = (TextView) findViewById(R.id.deleteButton);
		threatList = (ExpandableListView) findViewById(R.id.threatList);
		privacyList = (ExpandableListView) findViewById(R.id.privacyList);
		repackList = (ExpandableListView) findViewById(R.id.repackList);
		
		primaryButton.setOnClickListener(new PrimaryButtonListener(this));
		secondaryButton.setOnClickListener(new SecondaryButtonListener(this));
		// Scanners are fetched here so that updateView, called from initActionBar, can read their
		// counts.
		initScanners();
	}
	
	/**
	 * Uses the application context, so FLAG_ACTIVITY_NEW_TASK is needed to start an activity from
	 * it.
	 */
	public void onClick_Rate(View v) {
		if (v.getId() == R.id.rate) {
			Context context = getApplicationContext();
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// check playstore exist
			if (AppUtils.isPackageInstalled(context, "com.android.vending")
					&& !Logger2.isPackageBlocked(context, "com.android.vending")) {
				intent.setData(Uri.parse(marketUrl
						+ context.getApplicationContext().getPackageName()));
				intent.setPackage("com.android.vending");
				context.startActivity(intent);
			} else {
				try {
					intent.setData(Uri.parse(playStoreUrl
							+ context.getApplicationContext().getPackageName()));
					intent.addCategory(Intent.CATEGORY_BROWSABLE);
					context.startActivity(intent);
				} catch (ActivityNotFoundException ex) {
					Log.e("MenuCommonOperation",
							" no browser could be opened for rating");
				}
			}
		}
	}

	/**
	 * Adapters are built only once, reusing the scanners' cursors, and onDestroy closes them. The
	 * click listeners and group indicators are set on the threat and repack lists even when their
	 * bits are clear.
	 */
	private void initResultLists() {
		
		//get threat list
		if((scanType & 1) != 0){
			
			Log.d(TAG, "initResultList thread");
					
			// mark that scan results are being displayed
			AppPreferences.getInstance().putBoolean(AppPreferences.scanResultKey, true);
			
			//initial adapter once
			if ( threatAdapter == null)
			{
				threatScanner = ThreatScanner.getInstance(getApplicationContext());
				threatAdapter = new ThreatResultAdapter(
				        this,
				        this,
				        threatScanner.getThreatCursor(),
				        R.layout.threatlistgroup,
				        R.layout.threatlistentry);
			}
			
			threatList.setAdapter(threatAdapter);   
			
			// An empty threat scan hides the list; otherwise the first group is expanded, which
			// only works once the adapter is set.
			if (threatScanner != null && threatScanner.getThreatCount() <= 0) {
				threatList.setVisibility(View.GONE);
			}
			// after the adapter has been set
			else if (threatAdapter.getGroupCount() > 0) {
	            threatList.expandGroup(0);
	        }
		}
		
		//listen to the click event 
		threatList.setOnGroupClickListener(new GroupClickListener(this));
		threatList.setGroupIndicator(null);
		
		//get privacy list
		if((scanType & 2) != 0){
			
			Log.d(TAG, "initResultList privacy");
			

			//initial adapter once
			if ( privacyAdapter == null )
			{
				privacyScanner = ListenerRegistry.getInstance(getApplicationContext());
			
				privacyAdapter = new PrivacyResultAdapter(
			        this,
			        this,
			        privacyScanner.getPrivacyCursor(),
			        R.layout.threatlistgroup,
			        R.layout.usageaccessentry);
			}
			
			privacyList.setAdapter(privacyAdapter);
		}
		privacyList.setGroupIndicator(null);		

		//get repackage apps list
		if((scanType & 4) != 0){
			
			Log.d(TAG, "initResultList repack");
					
			// mark that scan results are being displayed
			AppPreferences.getInstance().putBoolean(AppPreferences.scanResultKey, true);
			
			//initial adapter once
			if ( repackAdapter == null)
			{
				// The repack adapter reads its cursor from the same registry used for privacy.
				privacyScanner = ListenerRegistry.getInstance(getApplicationContext());
				repackAdapter = new RepackResultAdapter(
				        this,
				        this,
				        privacyScanner.getRepackCursor(),
				        R.layout.threatlistgroup,
				        R.layout.repackentry);
			}
			
			repackList.setAdapter(repackAdapter);   
			
			// Same as the threat list: hidden when there are no repack results, otherwise the
			// first group is expanded.
			if (privacyScanner != null && privacyScanner.getRepackCount() <= 0) {
				repackList.setVisibility(View.GONE);
			}
			// after the adapter has been set
			else if (repackAdapter.getGroupCount() > 0) {
				repackList.expandGroup(0);
	        }
		}
		
		//listen to the click event 
		repackList.setOnGroupClickListener(new PrivacyGroupClickListener(this));
		repackList.setGroupIndicator(null);
	}

	private void initScanners() {
		int orientation = getResources().getConfiguration().orientation;
		threatScanner = ThreatScanner.getInstance(getApplicationContext());
		privacyScanner = ListenerRegistry.getInstance(getApplicationContext());
	}


	
	/**
	 * Redraws the page selected by resultPage. It starts from a stored count for that page:
	 * pageCount for threats, privacyCount for repack and threatCount for privacy. The live scanner
	 * count then corrects it: 0 becomes 1 when results exist, and 1 becomes 0 when none remain.
	 * For example, on the privacy page with threatCount 0 and three privacy results, type becomes
	 * 1 and the privacy-risk title, detail and secondary button are shown.
	 */
	private void updateView() {
		
		int type = 0;
		// The summary is the "scan" string followed directly by the total count.
		String t = getString(R.string.scan) + Integer.toString(totalCount);
		summaryText.setText(t);

		// threat, repack or privacy
		if (resultPage == 1) {
			if (threatScanner != null && threatScanner.getThreatCount() > 0) {
				threatList.setVisibility(View.VISIBLE);
			}
			privacyList.setVisibility(View.GONE);
			repackList.setVisibility(View.GONE);
			type = pageCount;
			if (threatAdapter != null && threatAdapter.getGroupCount() > 0) {
				threatList.expandGroup(0);
			}
			// The delete button shows only when the scanner reports a fixable-threats result.
			if (threatScanner != null
					&& threatScanner
							.hasResult(getString(R.string.fixable_threats))) {
				primaryButton.setVisibility(View.VISIBLE);
			} else {
				primaryButton.setVisibility(View.GONE);
			}
		} else if (resultPage == 4) {
			primaryButton.setVisibility(View.GONE);
			threatList.setVisibility(View.GONE);
			privacyList.setVisibility(View.GONE);
			repackList.setVisibility(View.VISIBLE);
			type = privacyCount;
		}
		else
		{
			primaryButton.setVisibility(View.GONE);
			threatList.setVisibility(View.GONE);
			privacyList.setVisibility(View.VISIBLE);
			repackList.setVisibility(View.GONE);
			type = threatCount;
		}
		
		
        // hide secondary button and detail text by default
		detailText.setVisibility(View.GONE);	
		secondaryButton.setVisibility(View.GONE);

		if(type == 0) {

			if ( (resultPage == 1 && threatScanner != null && threatScanner.getThreatCount() > 0)
					|| (resultPage == 2 && privacyScanner != null && privacyScanner.getPrivacyCount() > 0)
					|| (resultPage == 4 && privacyScanner != null && privacyScanner.getRepackCount() > 0)) {
				type = 1;
				
			}
		}
		else if(type == 1) {
			
			if( (resultPage == 1 && threatScanner != null && threatScanner.getThreatCount() == 0)
				|| (resultPage == 2 && privacyScanner != null && privacyScanner.getPrivacyCount() == 0)
				|| (resultPage == 4 && privacyScanner != null && privacyScanner.getRepackCount() == 0) ) {
				type = 0;
			}
		}
		 
		// Type 0 shows the no-result icon and the page's "none found" title.
		if (type == 0) {

			iconView.setBackgroundResource(R.drawable.no_result);
			
			if(resultPage == 1)
				titleText.setText(R.string.no_threat_found);
			else if(resultPage == 4)
				titleText.setText(R.string.no_repack_found);
			else
				titleText.setText(R.string.no_privacy_found);
		} else {
			//change icon
			if ((scanType & 1) != 0 && (scanType & 2) != 0&& (scanType & 4) != 0) {
				//privacy result
				if(resultPage == 2)
					iconView.setBackgroundResource(R.drawable.privacy_warning);
				//repack result
				else if(resultPage == 4 )
					iconView.setBackgroundResource(R.drawable.privacy_warning);
				//threat result
				else
					iconView.setBackgroundResource(R.drawable.threat_warning);
			} else if ((scanType & 1) != 0) {
				iconView.setBackgroundResource(R.drawable.threat_warning);
			} else {
				if((scanType & 4) != 0)
					iconView.setBackgroundResource(R.drawable.privacy_warning);
				else
					iconView.setBackgroundResource(R.drawable.privacy_warning);				
			}
			
			// A stored value of 2 shows the unfinished-scan title on any page.
			if(type == 2){
				
				titleText.setText(R.string.unfinished_scan);
			}else if(resultPage == 1){
				
				titleText.setText(R.string.infected_threats);
				
			}else if(resultPage == 4){
				
				titleText.setText(2131231384);
				detailText.setText(R.string.infected_repack);
				detailText.setVisibility(View.VISIBLE);
				secondaryButton.setVisibility(View.GONE);
				
			}else{
				
				titleText.setText(R.string.privacy_risks);
				detailText.setText(R.string.message_detail_privacy_header);
				
				detailText.setVisibility(View.VISIBLE);
				
				// Only the privacy page shows the secondary button.
				secondaryButton.setVisibility(View.VISIBLE);
				
			}
		}
		initScanners();
	}



	/* Overrides */

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Redraws the current page before passing the change on.
		updateView();
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		 getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		 Drawable icon = AssetDrawables.getInstance(this.getApplicationContext()).getDrawable("ico_action_bar_tball.png");
         getSupportActionBar().setIcon(icon); 
		Tracker.trackActivity(this);
		setContentView(R.layout.scan_result);	
		
		// scan type
		Intent intent = getIntent();
		// A non-zero display type closes the earlier results screen before this one registers
		// itself.
		int displayType = intent.getIntExtra("display_type", 0);
		
		Log.d(TAG, "page: "+displayType);
		// a display type was given: finish the previous instance
		if(displayType != 0)
			finishInstance();
		//get scantype
		int presetScanType = intent.getIntExtra("SCAN_TYPE_TAG", 0);
		
		//counter ++ for every scan
		AppInitializer.setScanCount(AppInitializer.getScanCount() + 1);
		loadScanType(presetScanType);
		bindViews();
		
		//initial Action bar
		initActionBar(displayType);
		
		initResultLists();
		// Stored only after setup, so finishInstance in a later onCreate finishes this screen.
		instance = ScanResultActivity.this;
		scanStats = new MenuCommonOperation(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		if (item.getItemId() == android.R.id.home) {
			finish();
			result = true;
		} else {
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Each adapter's cursor is closed only if it exists and is still open, so a second close
		// is avoided.
		if (threatAdapter != null) {
			Cursor cursor = threatAdapter.getCursor();
		    if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		if (privacyAdapter != null) {
			Cursor cursor = privacyAdapter.getCursor();
		    if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		if (repackAdapter != null) {
			Cursor cursor = repackAdapter.getCursor();
		    if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		super.onDestroy();
		// Cleared after super.onDestroy so finishInstance no longer reaches this screen.
		instance = null;
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	
	//scan resume
	@Override
	protected void onResume() {
		// Releases adapter and listener resources for every set scan bit, then redraws with fresh
		// scanner counts.
		releaseScans(true);
		
		updateView();
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Uses the tracking name chosen in initActionBar.
		Tracker.trackPage(this.trackingName);
	}
	

}
