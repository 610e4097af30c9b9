/*
 * Shows one history log entry passed in the intent extras and lets the user close it from the
 * action bar. onCreate fills the text views from the extras and keeps logindex and logcategory in
 * fields, and the options handler later reads those fields, so it relies on onCreate having found
 * extras. For an "updatelog" entry the threat category, malware name and file path rows are hidden
 * and the result text is shown. Closing such an entry through the menu asks UpdateLogViewModel to
 * refresh the log at the stored index.
 */
package com.pelsavio.tmmssuite.consumer.scanner.threat;

import app.log.Logger2;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.TextView;

import com.pelsavio.tmmspersonal.R;
import com.pelsavio.tmmssuite.tracker.TrackedActivity;

import app.scan.ui.UpdateLogViewModel;

public class LogDetail extends TrackedActivity {

	public static final String TAG =Logger2.getTag(LogDetail.class);
	
	public UpdateLogViewModel logActions;
	
	public String logIndex;
    public String logcategory;
	
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.log_detail);
		
		getSupportActionBar().setTitle(
				R.string.history);
		
		// Created before the extras check, so logActions exists even when the activity was opened
		// without extras.
		logActions = new UpdateLogViewModel();
		
		Bundle bundle = getIntent().getExtras();
		// Without extras the layout keeps its default texts and logIndex and logcategory stay
		// null.
		if(bundle==null)
			return;
		
		String logtype = bundle.getString("logtype");
		String logresult = bundle.getString("logresult");
		String logtime = bundle.getString("logtime");
		logIndex = bundle.getString("logindex");
		logcategory = bundle.getString("logcategory");
		
		TextView topTV = (TextView) findViewById(R.id.fileNameTV);
		TextView threatCategoryTV = (TextView) findViewById(R.id.threatCategoryTV);
		TextView malwareNameTV = (TextView) findViewById(R.id.malwareNameTV);
		TextView filePathTV = (TextView) findViewById(R.id.filePathTV);
		TextView SHA256TV = (TextView) findViewById(R.id.SHA256TV);
		TextView actionStateTV = (TextView) findViewById(R.id.actionStateTV);
		TextView detailPanelLogTypeTV = (TextView) findViewById(R.id.detailPanelLogTypeTV);
		TextView detailPanelLogTimeTV = (TextView) findViewById(R.id.detailPanelLogTimeTV);
		
		// The comparison ignores case, so "UpdateLog" also takes this branch.
		if(logcategory.equalsIgnoreCase("updatelog")){
			topTV.setText(R.string.algorithms);
			
			View threatCategoryTR = findViewById(R.id.threatCategoryTR);
			threatCategoryTR.setVisibility(View.GONE);
			
			View malwareNameTR = findViewById(R.id.malwareNameTR);
			malwareNameTR.setVisibility(View.GONE);
			
			View filePathTR = findViewById(R.id.filePathTR);
			filePathTR.setVisibility(View.GONE);
			
			actionStateTV.setText(logresult);
		}
		
		detailPanelLogTypeTV.setText(logtype);
		detailPanelLogTimeTV.setText(logtime);
	}
	
	@Override
	public final Dialog onCreateDialog(int id) {		
		switch (id) {
		// Dialog id 263 gets a non-cancellable, indeterminate progress dialog with the
		// save-setting message, and any other id gets null.
		case 263:		
	    		ProgressDialog saving = new ProgressDialog(this);
	    		saving.setMessage(getString(R.string.progress_save_setting));
	    		saving.setIndeterminate(true);
	    		saving.setCancelable(false);
	    		return saving;
		}				
		
		return null;
	}
	
	@Override
	public final boolean onCreateOptionsMenu(Menu menu) {
		SubMenu closemenu;
		// A single submenu is always shown in the action bar with the OK icon, and its items use
		// ids 10 (close) and 12 (cancel), which onOptionsItemSelected matches.
		closemenu = menu.addSubMenu(R.string.actionbar_close);			
		closemenu.add(Menu.NONE, 10, Menu.NONE, R.string.actionbar_close);
		closemenu.add(Menu.NONE, 12, Menu.NONE, R.string.dialog_cancel);			
		closemenu.getItem().setIcon(R.drawable.ic_actionbar_ok).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		
		return true;
	}
	
	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		Logger2.debug(TAG, "onOptionsItemSelected"+String.valueOf(item.getItemId()));
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				return true;
			// Close refreshes the log for update entries before finishing, while cancel and the
			// home button only finish.
			case 10:
				if(logcategory.equalsIgnoreCase("updatelog")){
					logActions.refreshLog(logIndex);
				}					
				finish();
				return true;
			case 12:					
				finish();
				return true;
		}	
		return super.onOptionsItemSelected(item);
	}	
}
