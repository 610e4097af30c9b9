/*
 * Hosts the repack scanner screen: on first creation it places a RepackStatusFragment and a
 * RepackSettingFragment into two containers, and it builds two dialogs on request. The options
 * menu is inflated here, but item handling and visibility are delegated to MenuCommonOperation.
 */
package com.pelsavio.tmmssuite.consumer.scanner.repack;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import app.menu.MenuCommonOperation;
import com.pelsavio.tmmssuite.consumer.antispam.AntiSpamHelper;
import com.pelsavio.tmmssuite.tracker.TrackedActivity;

public class RepackScannerMainActivity extends TrackedActivity {
	
	private MenuCommonOperation menuHandler;
	
	/**
	 * Public wrapper around showDialog; onCreateDialog defines the ids 100 and 10.
	 */
	public void displayDialog(int id)  {
		showDialog(id);
	}
 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(2130903183);
		getSupportActionBar().setTitle(2131231380);
		
		menuHandler = new MenuCommonOperation(this);
		
		// Fragments are added only when there is no saved state, because the fragment manager
		// re-attaches existing ones after recreation, which would otherwise duplicate them.
		if (savedInstanceState == null) {
			RepackStatusFragment statusFragment = new RepackStatusFragment();
			RepackSettingFragment settingFragment = new RepackSettingFragment();
			getSupportFragmentManager().beginTransaction()
					.add(2131559185, statusFragment)
					.add(2131559186,settingFragment).commit();
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		if (id == 100) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			// The message of dialog 100 depends on AntiSpamHelper.isSupported; both variants share
			// the same positive button and listener.
			int messageStringId = (AntiSpamHelper.isSupported()) ? 2131231517
					: 2131231159;
			builder.setMessage(
					this.getResources().getString(messageStringId))
					.setCancelable(true)
					.setPositiveButton(2131231989,
							new AlertPositiveListener(this));
			AlertDialog alert = builder.create();
			
			dialog = alert;
		}else if (id == 10){
			// Dialog 10 is a two-item list; the chosen index goes to ItemSelectListener, 0 for the
			// first string and 1 for the second.
			String[] items = {getString(2131231389), getString(2131231340)};
			AlertDialog alert = new AlertDialog.Builder(this)
					.setTitle(2131231365)
					.setItems(items, new ItemSelectListener(this)).create();
			
			dialog = alert;
		}
		
		// Ids other than 100 and 10 return null.
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(2131689474, menu);
		
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		int id = item.getItemId();

		// The menu handler gets first chance; only when it returns false does the superclass
		// handle the item.
		result = menuHandler.handleMenuItem(id);
	
		if (!result) {
			result = super.onOptionsItemSelected(item);
		}

		return result;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		
		// Visibility is updated every time the menu is about to be shown, before the superclass
		// result is returned.
		menuHandler.updateMenuVisibility(menu);
		
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		
		super.onSaveInstanceState(outState);
		
	}
	
	

}
