/*
 * Shows the privacy details of one scanned app or package file, built from the launching Intent's
 * extras. onCreate copies the extras into fields and asks PrivacyItemInfo.create for the label,
 * icon, description, file list and ignorability. It then hides or relabels the proceed and ignore
 * buttons according to the item type and the approve-list flags. The click listeners are given
 * this activity, and the fields they may need are package-visible. When the screen was opened from
 * outside, onResume records one view and closes the screen once the app is uninstalled or the
 * package file is gone.
 */
package com.pelsavio.tmmssuite.consumer.scanner.privacy;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.pelsavio.tmmssuite.antimalware.ui.ItemType;
import com.pelsavio.tmmssuite.antimalware.ui.PrivacyItemInfo;
import com.pelsavio.tmmspersonal.R;
import com.pelsavio.tmmssuite.consumer.stats.PrivacyStatsReporter;
import com.pelsavio.tmmssuite.tracker.TrackedLauncher;
import com.pelsavio.tmmssuite.tracker.TrackedListActivity;
import com.pelsavio.tmmssuite.util.LogUtil;

import java.io.File;

public class PrivacyAppDetailActivity extends TrackedListActivity {

	private static final String TAG = LogUtil.makeTag(PrivacyAppDetailActivity.class);

	private TextView appNameView;
	private TextView descriptionView;
	private ImageView appIcon;
	private ImageView ratingIcon;
	private TextView ratingText;
	String packageName;
	private String appName;
	String leakBits;
	String filePath;
	String type;
	private TextView actionText;
	/**
	 * Set in onCreate when the launch-source extra equals TrackedLauncher.SOURCE_EXTERNAL; only
	 * then does onResume check whether the item still exists.
	 */
	boolean launchedExternally = false;
	/**
	 * Rating extra, defaulting to 0; onCreate styles only the values 1 to 3 and leaves the
	 * layout's defaults for any other value.
	 */
	int rating;
	boolean fromApproveList;
	private boolean fromAddApprove;
	String originalAppLabel;
	String originalAppPkgName;
	int isOriginal;
	/**
	 * Set in onCreate and read again in onResume for its type, so onResume relies on onCreate
	 * having run first.
	 */
	PrivacyItemInfo itemInfo;

	/**
	 * Both listeners receive this activity, so when they fire they act on the fields that onCreate
	 * filled in.
	 */
	private void bindClickListeners() {
		findViewById(R.id.proceed_button)
				.setOnClickListener(new AppDetailProceedClickListener(this));

		findViewById(R.id.ignore_button).setOnClickListener(new AppDetailIgnoreClickListener(this));

	}

	/**
	 * Adds one stats record stamped with the current time, passing the zeros and the trailing 1 as
	 * given; nothing is recorded when the reporter singleton is null.
	 */
	void recordView() {
		PrivacyStatsReporter reporter = PrivacyStatsReporter.getInstance();
		if (reporter != null) {
			reporter.addRecord(System.currentTimeMillis(), 0, 0, 0, 1);
		}
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.privacy_app_detail_layout);
		appIcon = (ImageView) findViewById(R.id.app_icon);
		appNameView = (TextView) findViewById(R.id.app_name_view);
		descriptionView = (TextView) findViewById(R.id.description_view);
		actionText = (TextView) findViewById(R.id.app_detail_action_header);
		// The action header is clickable too, with its own listener that also receives this
		// activity.
		actionText.setOnClickListener(new AppDetailActionClickListener(this));

		bindClickListeners();
		Intent i = getIntent();
		// An absent string extra comes back as null; defaults apply only to the int and boolean
		// extras.
		packageName = i.getStringExtra("KEY_PACKAGE_NAME");
		appName = i.getStringExtra("KEY_APP_NAME");
		leakBits = i.getStringExtra("KEY_LEAK_BITS");
		filePath = i.getStringExtra("KEY_FILE_PATH");
		type = i.getStringExtra("KEY_TYPE");
		rating = i.getIntExtra("KEY_RATING", 0);
		fromApproveList = i.getBooleanExtra("KEY_FROM_APPROVE_LIST",
				false);
		fromAddApprove = i.getBooleanExtra("KEY_FROM_ADD_APPROVE",
				false);
		originalAppLabel = i.getStringExtra("KEY_ORIGINAL_APP_LABEL");
		originalAppPkgName = i
				.getStringExtra("KEY_ORIGINAL_APP_PKGNAME");
		isOriginal = i.getIntExtra("KEY_IS_ORIGINAL", 0);

		if (fromApproveList) {
			getSupportActionBar().setTitle(
					R.string.privacy_modify_approved_app_header);
		} else {
			getSupportActionBar().setTitle(R.string.privacy_application_detail);
		}

		// An absent launch-source extra yields -1, which counts as not external.
		if (i.getIntExtra(TrackedLauncher.EXTRA_LAUNCH_SOURCE, -1) == TrackedLauncher.SOURCE_EXTERNAL){
			launchedExternally = true;
		}
		Button ignore = (Button) findViewById(R.id.ignore_button);
		// compareTo returns 0 only for an exact match with the APP enum name, so installed apps
		// get the uninstall label while other types keep the layout's text.
		if (type.compareTo(ItemType.APP.name()) == 0) {
			ignore.setText(R.string.privacy_uninstall_button);
		}

		if (fromAddApprove) {// don't need the ignore button
			ignore.setVisibility(View.GONE);
		}
		itemInfo = PrivacyItemInfo.create(this, packageName,
				appName, filePath, leakBits, type);

		// Falls back to the raw package name when no label could be resolved.
		if (itemInfo.label != null) {
			appNameView.setText(itemInfo.label);
		} else {
			appNameView.setText(packageName);
		}

		if (itemInfo.icon != null) {
			appIcon.setImageDrawable(itemInfo.icon);
		} else {
			appIcon.setVisibility(View.GONE);
		}

		if (itemInfo.description != null) {
			descriptionView.setText(itemInfo.description);
		} else {
			descriptionView.setVisibility(View.GONE);
		}

		// Several checks can each hide the ignore button and none shows it again, so their order
		// doesn't change the result.
		if (itemInfo.ignorable == false) {
			findViewById(R.id.ignore_button).setVisibility(View.GONE);
		}

		if (fromApproveList) {
			findViewById(R.id.ignore_button).setVisibility(View.GONE);
			Button approved_button = (Button) findViewById(R.id.proceed_button);
			approved_button.setText(R.string.privacy_disapprove_button);
			ViewGroup.LayoutParams buttonParams = approved_button
					.getLayoutParams();
			// WRAP_CONTENT lets the button size itself to the disapprove text instead of the width
			// set in the layout.
			buttonParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
			approved_button.setLayoutParams(buttonParams);
		}

		// Without a file list the adapter is cleared, so the list shows no rows.
		if (itemInfo.files != null) {
			AppFileListAdapter adapter = new AppFileListAdapter(this,
					itemInfo.files, this);
			setListAdapter(adapter);
		} else {
			setListAdapter(null);
		}

		ratingIcon = (ImageView) findViewById(R.id.app_detail_rating_icon);
		ratingText = (TextView) findViewById(R.id.app_detail_rating_text);
		// Example: rating 3 shows the security icon with the danger text in red; rating 0, the
		// default when the extra is missing, matches no case.
		switch (rating) {
		case 1:
			ratingIcon.setImageResource(R.drawable.privacy_safe_icon);
			ratingText.setText(R.string.privacy_app_rating_safe);
			ratingText.setTextColor(Color.rgb(234, 149, 0));
			break;
		case 2:
			ratingIcon.setImageResource(R.drawable.privacy_warning_icon);
			ratingText.setText(R.string.privacy_app_rating_warning);
			ratingText.setTextColor(Color.rgb(235, 98, 0));
			break;
		case 3:
			ratingIcon.setImageResource(R.drawable.privacy_security_icon);
			ratingText.setText(R.string.privacy_app_rating_danger);
			ratingText.setTextColor(Color.rgb(220, 15, 15));
			break;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// The home item closes the screen and returns true; any other item goes to the superclass,
		// whose result is returned.
		if (item.getItemId() == android.R.id.home) {
			finish();
		} else {
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Checked on each resume because the item may disappear while this screen is in the
		// background.
		if (launchedExternally) {
			if (itemInfo.type == ItemType.APP) {
				PackageManager pm = getPackageManager();
				try {
					// getApplicationInfo serves only as an existence test: NameNotFoundException
					// means the package is no longer installed.
					pm.getApplicationInfo(packageName, 0);
				} catch (PackageManager.NameNotFoundException e) {
					recordView();
					finish();
				}
			} else if (itemInfo.type == ItemType.PACKAGE) {
				// For a PACKAGE item, a missing file at filePath ends the screen the same way;
				// other item types are not checked.
				File f = new File(filePath);
				if (f.exists() == false) {
					recordView();
					finish();
				}
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

}
