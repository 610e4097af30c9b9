/*
 * Hosts the IM protection screen. It places WtpStatusFragment and SettingFragment into the
 * wtp_main layout and passes status changes from the status fragment on to SettingFragment. The
 * static updateImState can switch the shared IM usage flag off when none of the installed listed
 * apps has its flag set.
 */
package com.pelsavio.tmmssuite.consumer.wtp.im;

import android.content.Context;
import android.os.Bundle;

import com.pelsavio.tmmspersonal.R;
import com.pelsavio.tmmssuite.consumer.wtp.WtpStatusFragment;
import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.core.util.PackageUtil;
import com.pelsavio.tmmssuite.tracker.TrackedMenuActivity;
import com.pelsavio.tmmssuite.util.LogTagUtil;
import com.pelsavio.tmmssuite.wtp.browseroper.BrowserHandlerF;
import com.pelsavio.tmmssuite.wtp.settings.WtpSettings;

import java.util.List;

public class IMMainActivity extends TrackedMenuActivity implements WtpStatusFragment.OnStatusChangedListener {
	private static final String logTag = LogTagUtil.getLogTag(IMMainActivity.class);	
	
	/**
	 * Example: package A is installed with its flag false, and package B has its flag true but is
	 * not installed; shouldEnableSS ends false, so usedInImKey is set false. This method can clear
	 * the flag but never sets it.
	 */
	public static void updateImState(Context context) {
		WtpSettings settings = WtpSettings.getInstance();
		
		boolean shouldEnableSS = false;
		List<String> installedPackages = PackageUtil.getInstalledPackages(context, true);
		for (String pkgName : BrowserHandlerF.packageNames) {
			if(installedPackages.contains(pkgName)) {
				shouldEnableSS |= settings.getValue(settings.getKey(pkgName));
			}
		}
		if (!shouldEnableSS) {
			settings.setValue(WtpSettings.usedInImKey, false);
		}
	}
	
	private WtpStatusFragment statusFragment;
	private SettingFragment settingFragment;
	private boolean usedInIm;
	private WtpSettings safeSurfSettings;
	
	@Override
	public void onStatusChanged() {
		// The fragment is looked up by its container id rather than through the field, because
		// after recreation the fields are never assigned.
		Logger.debug(logTag, "call mListener.onSafeSurfStatusChanged, mUsedInIM: " + true);
		SettingFragment settingFragment = (SettingFragment) getSupportFragmentManager().findFragmentById(R.id.wtp_setting_fragment);
		settingFragment.notifyStatusChanged();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {	
		super.onCreate(savedInstanceState);
		Logger.info(logTag, "onCreate");
		
		setContentView(R.layout.wtp_main);			
		getSupportActionBar().setTitle(R.string.feature_im);
		
		safeSurfSettings = WtpSettings.getInstance();
	    usedInIm = safeSurfSettings.getValue(WtpSettings.usedInImKey);
		
		// The fragments are added only on first creation; after recreation the fragment manager
		// restores them itself.
		if (savedInstanceState == null) {		    
		    statusFragment = new WtpStatusFragment().setUsedInIm(true);
		    settingFragment = new SettingFragment();
		    getSupportFragmentManager().beginTransaction()
		    .add(R.id.wtp_status_fragment, statusFragment)
		    .add(R.id.wtp_setting_fragment, settingFragment)
		    .commit();
		}
	}

	@Override
	protected void onDestroy() {
		Logger.info(logTag, "onDestroy");
		super.onDestroy();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
}
