/*
 * Displays the details of one flagged item described by intent extras. It builds a PrivacyItemInfo
 * from those extras, fills the icon, name and description, and shows, hides or relabels its
 * buttons according to the item type and whether it was opened from the approved list or the
 * add-approve flow. Clicks are handled by separate listener objects, each given this activity.
 * When it was started from the launcher, every resume re-checks that the app is still installed or
 * the file still exists. If not, it records one stats event and closes.
 */
package com.pelsavio.tmmssuite.consumer.scanner.repack;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import android.view.MenuItem;
import com.pelsavio.androidmup.Log;
import com.pelsavio.tmmssuite.antimalware.ui.ItemType;
import com.pelsavio.tmmssuite.antimalware.ui.PrivacyItemInfo;
import com.pelsavio.tmmssuite.consumer.stats.PrivacyStatsReporter;
import com.pelsavio.tmmssuite.util.LogUtil;
import com.pelsavio.tmmssuite.tracker.TrackedActivity;
import com.pelsavio.tmmssuite.tracker.TrackedLauncher;

import java.io.File;

public class RepackAppDetailActivity extends TrackedActivity {

	String packageName,type,leakBits, filePath;
	int rating;
	private String appName;
	boolean fromLauncher = false;
	PrivacyItemInfo appInfo;
	boolean fromApproveList;
	private boolean fromAddApprove;
	private TextView nameView;
	private TextView descriptionView;
	private ImageView iconView;
	String originalAppLabel,originalAppPkgName;
	int isOriginal;
	
	private static final String LOG_TAG = LogUtil.getTag(RepackAppDetailActivity.class);

	/**
	 * Each listener receives this activity as its argument; the close view bound here is the same
	 * view onCreate later relabels or hides.
	 */
	private void bindButtons() {
		
		findViewById(2131559242).setOnClickListener(new HeaderClickListener(this));

		findViewById(2131559184).setOnClickListener(new ActionClickListener(this));

		findViewById(2131559183).setOnClickListener(new CloseClickListener(this));
	}
	
	/**
	 * Sends one report stamped with the current time; when getInstance returns null nothing is
	 * recorded. onResume calls it just before finishing for an item that has disappeared.
	 */
	void recordEvent(){
    	PrivacyStatsReporter reporter = PrivacyStatsReporter.getInstance();
    	if (reporter != null){
    			reporter.report(System.currentTimeMillis(), 0, 0, 0, 1);
    		}
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(2130903198);
		
		iconView = (ImageView) findViewById(2131559176);
		nameView = (TextView) findViewById(2131559177);
		descriptionView = (TextView) findViewById(2131559178);
		
		bindButtons(); //bind click events
		
		//get parameters from intent
		Intent i = getIntent();
		// A missing string extra leaves its field null; rating and isOriginal default to 0 and
		// both flags to false.
		packageName = i.getStringExtra("KEY_PACKAGE_NAME");
		appName = i.getStringExtra("KEY_APP_NAME");
		leakBits = i.getStringExtra("KEY_LEAK_BITS");
		filePath = i.getStringExtra("KEY_FILE_PATH");
		type = i.getStringExtra("KEY_TYPE");
		rating = i.getIntExtra("KEY_RATING", 0);
		fromApproveList = i.getBooleanExtra("KEY_FROM_APPROVE_LIST", false);
		fromAddApprove = i.getBooleanExtra("KEY_FROM_ADD_APPROVE", false);
		originalAppLabel = i.getStringExtra("KEY_ORIGINAL_APP_LABEL");
		originalAppPkgName = i.getStringExtra("KEY_ORIGINAL_APP_PKGNAME");
		isOriginal = i.getIntExtra("KEY_IS_ORIGINAL", 0);
		Log.d("originalAppPkgName: " + originalAppPkgName);
		//set action bar title 
		if (fromApproveList){
			getSupportActionBar().setTitle(2131231367);
		}else{
			getSupportActionBar().setTitle(2131231126);
		}
		
		
		//check if from launcher
		int src = i.getIntExtra(TrackedLauncher.EXTRA_SOURCE, -1);
		if (src == TrackedLauncher.SOURCE_LAUNCHER){
			fromLauncher = true;
		}
		
		
		//set the second button
		Button b = (Button) findViewById(2131559183);
		
		// KEY_TYPE is expected to be present, because compareTo is called on it directly; it
		// matches when the extra equals the enum name of ItemType.APP.
		if (type.compareTo(ItemType.APP.name()) == 0){
			//in case of uninstall operation, change the button text
			b.setText(2131231331);
		}
		
		// b is the same view bound to CloseClickListener, so the add-approve flow leaves only the
		// header and action views active.
		if (fromAddApprove){
			b.setVisibility(View.GONE);
		}
		
				
		
		// Each missing field of appInfo hides its view below, except the label, which falls back
		// to the raw package name.
		appInfo = PrivacyItemInfo.create(this, packageName, appName, filePath, leakBits, type);
		
		
		if (appInfo.label != null) nameView.setText(appInfo.label);
		else nameView.setText(packageName);
		
		
		if (appInfo.icon != null) iconView.setImageDrawable(appInfo.icon);
		else iconView.setVisibility(View.GONE);
		
		if (appInfo.description != null) descriptionView.setText(appInfo.description);
		else descriptionView.setVisibility(View.GONE);
		
	
		// Three independent conditions can hide the second button (add-approve, showButton false,
		// approved list); nothing here makes it visible again.
		if (!appInfo.showButton) findViewById(2131559183).setVisibility(View.GONE);
		
		// From the approved list, only the action button stays. Its text is replaced and its width
		// set to WRAP_CONTENT so it sizes to the new label.
		if (fromApproveList){
			findViewById(2131559183).setVisibility(View.GONE);
			Button yes = (Button) findViewById(2131559184);
			yes.setText(2131231372);
			ViewGroup.LayoutParams lp = yes.getLayoutParams();
			lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
			yes.setLayoutParams(lp);
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		// Only the home item is handled here and always returns true; other items go to the
		// superclass's result.
		if (item.getItemId() == android.R.id.home) {
			finish();
		} else {
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The check runs on every resume, not only the first, so an item removed while this screen
		// was in the background also closes it. Types other than APP and PACKAGE are never
		// checked.
		if (fromLauncher){
			if (appInfo.type == ItemType.APP){
				PackageManager pm = getPackageManager();
				try {
					// The returned info is discarded; the call only tests whether the package is
					// installed, since it throws NameNotFoundException if not.
					pm.getApplicationInfo(packageName,0);
				} catch (PackageManager.NameNotFoundException e) {
					recordEvent();
					finish();				
				}
				
			}
			else if (appInfo.type == ItemType.PACKAGE){
				// PACKAGE items rely on KEY_FILE_PATH being set; a missing file triggers the same
				// report-and-finish as an uninstalled app.
				File f = new File(filePath);
				if (!f.exists()){
					recordEvent();
					finish();
				}
			}
			
		}
	}
}
