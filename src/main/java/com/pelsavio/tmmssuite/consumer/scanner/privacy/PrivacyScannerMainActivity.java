/*
 * Hosts the privacy scanner screen. On first creation it adds the status fragment and the settings
 * pager fragment to their containers, and it builds two dialogs on request. Menu creation,
 * visibility and item handling go through MenuCommonOperation. showDialogById lets classes holding
 * this activity open a dialog by the ids below.
 */
package com.pelsavio.tmmssuite.consumer.scanner.privacy;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import android.view.Menu;
import android.view.MenuItem;
import com.pelsavio.tmmssuite.consumer.antispam.AntiSpamHelper;
import com.pelsavio.tmmspersonal.R;
import app.menu.MenuCommonOperation;
import com.pelsavio.tmmssuite.tracker.TrackedActivity;

public class PrivacyScannerMainActivity extends TrackedActivity{
	
	/**
	 * Dialog ids understood by onCreateDialog; any other id gives null.
	 */
	static final int DIALOG_IPC = 10;
	static final int DIALOG_SMS = 100;
	
	private MenuCommonOperation optionsHelper;
	
	/**
	 * Public wrapper around showDialog so collaborators holding this activity can request
	 * DIALOG_IPC or DIALOG_SMS.
	 */
	public void showDialogById(int id) {
		showDialog(id);
	}
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.privacy_scanner_main_layout);
        getSupportActionBar().setTitle(R.string.privacy_scanner_header);
        optionsHelper = new MenuCommonOperation(this);
        
		// On recreation the fragment manager restores the earlier fragments, so adding them again
		// would put duplicates in the same containers.
		if (savedInstanceState == null) {
			// During initial setup, plug in the fragment.
			
			PrivacyStatusFragment privacyStatusFragment = new PrivacyStatusFragment();
			PrivacySettingFragment privacySettingFragment = new PrivacySettingFragment();
			
			getSupportFragmentManager().beginTransaction()
					.add(R.id.status_fragment, privacyStatusFragment)
					.add(R.id.settings_fragment, privacySettingFragment)
					.commit();
		}
        
    }
    
	@Override
	protected Dialog onCreateDialog(int id) {
	    Dialog dialog = null;
	    AlertDialog.Builder builder = null;
	    
	    switch(id) {
	    case DIALOG_IPC: {
	    	// Item order matters: position 0 is the off choice and 1 the on choice, and the click
	    	// listener receives the tapped position.
	    	String items[] = {getString(R.string.ipc_monitor_off),
	    						getString(R.string.ipc_monitor_on)};
	    	
	    	builder = new AlertDialog.Builder(this);
	    	builder.setTitle(R.string.privacy_scanner_settings_ipc_title)
	    		.setItems(items, new ScannerItemClickListener(this));
	    	
	    	dialog = builder.create();
	    	break;
	    }
	    case DIALOG_SMS: {
			// supportsDefaultSmsApp() picks the message: true gives tmms_not_default_sms_app,
			// false gives tmms_not_running_sms.
			String text = this.getResources().getString(
					AntiSpamHelper.supportsDefaultSmsApp() ? R.string.tmms_not_default_sms_app
							: R.string.tmms_not_running_sms);
			boolean cancelable = true;
			builder = new AlertDialog.Builder(this).setMessage(text).setCancelable(cancelable)
					.setPositiveButton(R.string.ok_button,
							new SettingsDialogListener(this));

	    	dialog = builder.create();
	    	
	    	break;
	    }
    	default:
    		dialog = null;
	    }
	    
	    return dialog;
	}
	
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.MainMenu, menu);
        return true;
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    int id = item.getItemId();
		// true means the shared helper consumed the item; otherwise the superclass gets it.
		if(optionsHelper.handleMenuItem(id)) {
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
    	// Visibility is adjusted each time the menu is about to show, before the superclass
    	// prepares it.
    	optionsHelper.updateMenuVisibility(menu);
        return super.onPrepareOptionsMenu(menu);
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    }
    
}
