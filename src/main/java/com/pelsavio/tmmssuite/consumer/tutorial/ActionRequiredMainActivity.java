/*
 * Lists the outstanding actions that TutorialItem reports and, on a tap, sends the user to the
 * matching settings screen, tutorial or license flow. The items field is the same list the
 * ActionAdapter wraps. onResume therefore refreshes TutorialItem, replaces the list contents and
 * notifies the adapter, and ItemClickListener can index the list by position. bindItemView picks
 * each row's text and icon from the item type, and for each known type handleActionClick logs a
 * tracker event and then navigates. When no actions remain, the activity finishes itself on
 * resume.
 */
package com.pelsavio.tmmssuite.consumer.tutorial;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import android.view.Menu;
import android.view.MenuItem;
import com.pelsavio.tmmspersonal.R;
import com.pelsavio.tmmssuite.antimalware.ui.PkgInstallerActivity;
import com.pelsavio.tmmssuite.consumer.antispam.LicenseState;
import com.pelsavio.tmmssuite.consumer.license.ui.InputAKActivity;
import com.pelsavio.tmmssuite.consumer.main.ui.ExtendProtection;
import com.pelsavio.tmmssuite.consumer.main.ui.MainUiHelper;
import com.pelsavio.tmmssuite.consumer.main.ui.Tutorial.PermissionTutorialActivity;
import app.menu.MenuCommonOperation;
import com.pelsavio.tmmssuite.consumer.scanner.scandevice.ScanningResultActivity;
import com.pelsavio.tmmssuite.consumer.scanner.threat.ThreatScannerMain;
import com.pelsavio.tmmssuite.license.LicenseChecker;
import com.pelsavio.tmmssuite.service.NetworkJobManager;
import com.pelsavio.tmmssuite.settings.AppSettings;
import com.pelsavio.tmmssuite.tracker.ClickTracker;
import com.pelsavio.tmmssuite.tracker.SourceTracker;
import com.pelsavio.tmmssuite.tracker.Tracker;
import com.pelsavio.tmmssuite.tracker.TrackedActivity;
import com.pelsavio.tmmssuite.util.ActivityHelper;
import com.pelsavio.tmmssuite.util.LogTagUtil;
import com.pelsavio.tmmssuite.util.PermissionUtil;

import java.util.ArrayList;
import java.util.List;

public class ActionRequiredMainActivity extends TrackedActivity {
	private static final String logTag = LogTagUtil.getTag(ActionRequiredMainActivity.class);

	private ListView issueList;
	private ActionAdapter adapter;
	/**
	 * Owned by the activity but shared with the adapter; it has to be changed in place and never
	 * reassigned, or the adapter would keep showing the old list.
	 */
	private List<TutorialItem> items = new ArrayList<TutorialItem>();
	private TextView requiredActionCount;
	  
	private MenuCommonOperation optionsMenuHelper;
	
	/**
	 * Positions map directly into items because the adapter is backed by this same list.
	 */
	class ItemClickListener implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			TutorialItem item = items.get(position);
			handleActionClick(item.type);
		}
		
	}

	/**
	 * An expired license state overrides everything else; otherwise trial versus full and valid
	 * versus not valid choose one of four strings, e.g. a full license that is no longer valid
	 * gives license_action_full_expired.
	 */
	private int getActionTitleResId() {
		if (LicenseState.isExpired()) {
			return R.string.cessp_expired;
		}
		boolean isTrial = NetworkJobManager.getInstance(this).isTrial();
		boolean isValid = MainUiHelper.ExpiryChecker.isValid(this);
		
		int resid = isTrial ? (isValid ? R.string.license_action_trial_not_expired : R.string.license_action) 
							: (isValid ? R.string.license_action_full_not_expired : R.string.license_action_full_expired);

		return resid;
	}
	
	private void bindItemView(ItemViewHolder holder, TutorialItem item) {
		Resources res = getResources();
		// Each case sets both the description and the icon, since rows are recycled and a row
		// could otherwise keep content from another item.
		switch (item.type) {
		case ACCESSIBILITY:
			holder.description.setText(R.string.main_action_accessibility);
			holder.icon.setImageDrawable(res.getDrawable(R.drawable.ico_feature_surf_parental_control_attention));
			break;
		case USAGE_ACCESS:
			holder.description.setText(R.string.main_action_enable_usage_access);
			holder.icon.setImageDrawable(res.getDrawable(R.drawable.icon_usage_access));
			break;
		case PERMISSION:
			holder.description.setText(R.string.main_action_enable_permissions);
			holder.icon.setImageDrawable(res.getDrawable(R.drawable.ico_permissions_attention));
			break;
		case EXTEND_PROTECTION:
			holder.description.setText(getActionTitleResId());
			holder.icon.setImageDrawable(res.getDrawable(R.drawable.ico_feature_premium_attention));
			break;
		case UNINSTALL_APP:
			// pluralText chooses between the singular and non-singular strings using item.count,
			// and ActivityHelper.setText puts the result into the row.
			String str = ActivityHelper.pluralText(
					this, 
					R.string.apps_need_attention_singular, 
					R.string.apps_need_attention_non_singular,
					item.count);
			ActivityHelper.setText(this, str, holder.description);
			
			holder.icon.setImageDrawable(res.getDrawable(R.drawable.icon_feature_security_scan));
			break;
		case ENABLE_THREAT_RTSCAN:
			holder.description.setText(R.string.main_action_enable_threat_rtscan);
			holder.icon.setImageDrawable(res.getDrawable(R.drawable.icon_feature_security_scan));
			break;
		case ENABLE_PACKAGE_INSTALLER:
			holder.description.setText(R.string.pkgInstaller_setting_info);
			holder.icon.setImageDrawable(res.getDrawable(R.drawable.icon_feature_security_scan));
			break;
		case LOCK_SCREEN:
			holder.description.setText("set up lock screen");
			holder.icon.setImageDrawable(res.getDrawable(R.drawable.icon_feature_security_scan));
			break;
		case USB_DEBUGGING:
			holder.description.setText("turn off usb debugging");
			holder.icon.setImageDrawable(res.getDrawable(R.drawable.icon_feature_security_scan));
			break;
		case UNKNOWN_SOURCE:
			holder.description.setText("turn off installed apps from unknown resource");
			holder.icon.setImageDrawable(res.getDrawable(R.drawable.icon_feature_security_scan));
			break;
		case ENCRYPT_DATA:
			holder.description.setText("set up encrypt data");
			holder.icon.setImageDrawable(res.getDrawable(R.drawable.icon_feature_security_scan));
			break;
		default:
			break;
		}
	}

	private void handleActionClick(TutorialItem.TutorialActionType type) {
		Intent intent = null;
		switch (type) {
		case ACCESSIBILITY:
			Tracker.logEvent(this, Tracker.CATEGORY, ActionRequiredMainActivity.class.getSimpleName(), "EnableAccessibility", 1);
			PermissionTutorialActivity.showAccessibilityTutorial(this);
			break;
		case USAGE_ACCESS:
			Tracker.logEvent(this, Tracker.CATEGORY, ActionRequiredMainActivity.class.getSimpleName(), "EnableUsageAccess", 1);
			PermissionTutorialActivity.showUsageAccessTutorial(this);
			break;
		case PERMISSION:
			Tracker.logEvent(this, Tracker.CATEGORY, ActionRequiredMainActivity.class.getSimpleName(), "EnablePermission", 1);
			
			boolean hasPhone; 
			boolean hasstorage;
            boolean hasLocation;
            boolean hasContact;
			// hasSpecialPermission is set from isSpecialPermissionMissing, so true means a special
			// permission is still missing.
			boolean hasSpecialPermission;
			hasPhone = PermissionUtil.hasPermission((Context) this, Manifest.permission.CALL_PHONE);
			hasstorage = PermissionUtil.hasPermission((Context) this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            hasLocation = PermissionUtil.hasPermission((Context) this, Manifest.permission.ACCESS_COARSE_LOCATION);
            hasContact = PermissionUtil.hasPermission((Context) this, Manifest.permission.READ_CONTACTS);
            hasSpecialPermission = PermissionUtil.isSpecialPermissionMissing(this);
                // Three outcomes: all four runtime permissions granted and nothing special missing
                // opens the granted tutorial; a missing special permission opens the tutorial for
                // a result with request code 15, whatever the runtime permissions are; otherwise
                // the missing-permissions tutorial opens.
                if (hasstorage && hasPhone && hasLocation && hasContact && !hasSpecialPermission) {
                PermissionTutorialActivity.openGrantedPermissionsTutorial(this);
            } else {
                if (hasSpecialPermission){
                    PermissionTutorialActivity.openPermissionsTutorialForResult(this,15);
                } else {
                    PermissionTutorialActivity.openMissingPermissionsTutorial(this);
                }
            }
            break;
		case EXTEND_PROTECTION:
			// The shown flag is stored before the tracking calls and before navigation.
			AppSettings.setActionRequiredShown(true);
			Tracker.logEvent(this, Tracker.CATEGORY, ActionRequiredMainActivity.class.getSimpleName(), "LicenseExtendAction", 1);
			SourceTracker.logSource(this, "fromActionRequired");
			ClickTracker.track('H');
			// An expired license goes to InputAKActivity; otherwise the tap opens the
			// extend-protection screen.
			intent = new Intent(this, LicenseState.isExpired() ? InputAKActivity.class : ExtendProtection.class);
			startActivity(intent);
			break;
		case UNINSTALL_APP:
			Tracker.logEvent(this, Tracker.CATEGORY, ActionRequiredMainActivity.class.getSimpleName(), "UninstallAppAction", 1);
			// When the license is expired or of type 1 and LicenseChecker still reports it
			// licensed, the tap is logged but nothing else happens.
			if ((LicenseState.isExpired() || LicenseState.getLicenseType() == 1) 
					&& LicenseChecker.isLicensed(this)) {
				break;
			}
			intent = new Intent(this, ScanningResultActivity.class); 
			startActivity(intent);
			break;
		case ENABLE_THREAT_RTSCAN:
			Tracker.logEvent(this, Tracker.CATEGORY, ActionRequiredMainActivity.class.getSimpleName(), "EnableThreatRTScan", 1);
			intent = new Intent(this, ThreatScannerMain.class);
			startActivity(intent);
			break;
		case ENABLE_PACKAGE_INSTALLER:
			Tracker.logEvent(this, Tracker.CATEGORY, ActionRequiredMainActivity.class.getSimpleName(), "EnablePackageInstaller", 1);
			intent = new Intent(this, PkgInstallerActivity.class);
			startActivity(intent);
			break;
		case LOCK_SCREEN:
			Tracker.logEvent(this, Tracker.CATEGORY, ActionRequiredMainActivity.class.getSimpleName(), "EnableUsageAccess", 1);
			ActivityHelper.openLockScreenSettings(this);
			break;
		case USB_DEBUGGING:
			Tracker.logEvent(this, Tracker.CATEGORY, ActionRequiredMainActivity.class.getSimpleName(), "EnableUsageAccess", 1);
			ActivityHelper.openUsbDebuggingSettings(this);
			break;
		case UNKNOWN_SOURCE:
			Tracker.logEvent(this, Tracker.CATEGORY, ActionRequiredMainActivity.class.getSimpleName(), "EnableUsageAccess", 1);
			ActivityHelper.openUnknownSourcesSettings(this);
			break;
		case ENCRYPT_DATA:
			Tracker.logEvent(this, Tracker.CATEGORY, ActionRequiredMainActivity.class.getSimpleName(), "EnableUsageAccess", 1);
			ActivityHelper.openEncryptSettings(this);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Caches a row's child views in the row's tag, so recycled rows skip the findViewById lookups.
	 */
	class ItemViewHolder {
		public ImageView icon;
		public TextView description;
	}
	
	private class ActionAdapter extends ArrayAdapter<TutorialItem> {
		public ActionAdapter(Context context, List<TutorialItem> objects) {
			super(context, 0, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TutorialItem item = getItem(position);
			ItemViewHolder holder = null;
			View view = convertView;

			// A null convertView means no row is available for reuse, so one is inflated and its
			// holder is attached; otherwise the holder stored earlier is reused.
			if (null == view) {
				view = LayoutInflater.from(ActionRequiredMainActivity.this).inflate(R.layout.action_required_list, null);
				holder = new ItemViewHolder();
				holder.icon = (ImageView) view.findViewById(R.id.iv_action_icon);
				holder.description = (TextView) view.findViewById(R.id.tv_action_des);
				view.setTag(holder);
			} else {
				holder = (ItemViewHolder) view.getTag();
			}
			// Binding runs for fresh and recycled rows alike, so each row shows its current item.
			bindItemView(holder, item);
			return view;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.action_required_main);
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(R.string.status_action_required);
		
		ActivityHelper.applyTheme(this);
		
		optionsMenuHelper = new MenuCommonOperation(this);
		
		// The adapter starts with an empty list, which onResume fills.
		adapter = new ActionAdapter(this, items);
		issueList = (ListView) findViewById(R.id.issue_list);
		issueList.setAdapter(adapter);
		issueList.setOnItemClickListener(new ItemClickListener());
		
		requiredActionCount = (TextView) findViewById(R.id.tv_required_action_num);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main_page_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Menu ids that the shared helper handles stop here; any other id falls back to the
		// default handling.
		if (optionsMenuHelper.handleMenuItem(item.getItemId())) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		optionsMenuHelper.updateMenuVisibility(menu);
		
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// refresh has to run before getItems and getActionCount so both reflect the current state.
		TutorialItem.refresh(this);
		items.clear();
		items.addAll(TutorialItem.getItems());
		adapter.notifyDataSetChanged();
		
		int actionCount = TutorialItem.getActionCount();
		// With no remaining actions there is nothing to show, so the screen closes itself.
		if (actionCount == 0) {
			finish();
		} else {
			// Example: with 3 actions the multi string is formatted with 3, indexOf finds the
			// first "3" and the span enlarges that one character; if the formatted text does not
			// contain the digits, it is shown without enlargement.
			String des = getString(actionCount == 1 ? R.string.action_num_single : R.string.action_num_multi, actionCount);
			String numActionCount = Integer.toString(actionCount);
			
			int startIndex = des.indexOf(numActionCount);
			int endIndex = startIndex + numActionCount.length();
			if (startIndex >= 0) {
				SpannableString ss = new SpannableString(des);
				  
				// make the number larger
				ss.setSpan(new AbsoluteSizeSpan(ActivityHelper.spToPx(this, 27.0F)), startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				requiredActionCount.setText(ss);
			} else {
				requiredActionCount.setText(des);
			}
		}
	}
}
