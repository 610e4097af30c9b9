/*
 * Shows a settings page that turns the snoop camera setting on and off, and the rows for the
 * incorrect-attempt limit, the email address and the saved photos. The setting only counts as on
 * when camera and storage permissions, device admin and the stored flag all hold; updateStatus
 * checks all three and enables or disables the rows to match. onCreateView binds the views,
 * onActivityCreated attaches the listeners, and onResume refreshes the texts and re-runs
 * updateStatus. The pendingPermission flag lets the switch listener start a permission request and
 * have a later updateStatus continue it.
 */
package com.pelsavio.tmmssuite.consumer.antitheft.snoopCamera.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import com.pelsavio.tmmspersonal.R;
import com.pelsavio.tmmssuite.permission.DeviceAdminHelper;
import com.pelsavio.tmmssuite.consumer.antitheft.snoopCamera.storage.SnoopCameraStorage;
import com.pelsavio.tmmssuite.consumer.antitheft.ui.LostDeviceProtectionActivity;
import com.pelsavio.tmmssuite.consumer.uicomponent.Switcher;
import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.settings.AppSettings;
import com.pelsavio.tmmssuite.util.ActivityHelper;
import com.pelsavio.tmmssuite.util.HelpUtil;
import com.pelsavio.tmmssuite.util.LogTagUtil;
import com.pelsavio.tmmssuite.util.PermissionUtil;

import java.io.File;

public class SecretSnapFragment extends Fragment {
	private static final String TAG = LogTagUtil
			.getTag(SecretSnapFragment.class);

	/**
	 * Set in onAttach; updateStatus does nothing while it is still null.
	 */
	private LostDeviceProtectionActivity activity = null;

	private RelativeLayout permAlertBar = null;
	/**
	 * True after the switch asked for permissions. The next updateStatus then requests device
	 * admin instead of unchecking the switch, and keeps the stored setting instead of clearing it.
	 * It is reset after one failing pass.
	 */
	private boolean pendingPermission = false;
	private LinearLayout permTipBar = null;
	private ImageView tipCloseView = null;

	private RelativeLayout snoopStatusLayout = null;
	private ImageView snoopIconView = null;
	private Switcher snoopCameraSwitcher = null;
	private TextView snoopLinkView = null;

	private LinearLayout protectPageLayout = null;

	private LinearLayout incorrectAttemptsLayout = null;
	private TextView incorrectAttemptsView = null;

	private LinearLayout editEmailLayout = null;
	private TextView emailAddressView = null;

	private LinearLayout photoLayout = null;
	private TextView photoNumView = null;

	/**
	 * Only names ending exactly in ".jpeg" are counted, so a ".jpg" file would not add to the
	 * total.
	 */
	private String getPhotoCountText() {
		int count = 0;
		File[] fs = SnoopCameraStorage.getPhotoDir(getActivity()).listFiles();

		for (File f : fs) {
			if (f.getName().endsWith(".jpeg")) {
				count++;
			}
		}

		// Passes the singular and non-singular resources to the helper along with the count, for
		// example 3 photos.
		return ActivityHelper.getQuantityString(activity,
				R.string.snoop_camera_photo_singular,
				R.string.snoop_camera_photo_non_singular, count);
	}

	/**
	 * current is the permission state the host activity reports; the same value is passed to both
	 * hasSnoopCameraPermissions checks below.
	 */
	private void updateStatus(int current) {
		if (activity != null) {
			boolean needAlert = false;

			if (!activity.hasSnoopCameraPermissions(current)) {
				needAlert = true;
				snoopCameraSwitcher.setChecked(false);
			}
			if (needAlert) {
				permAlertBar.setVisibility(View.VISIBLE);
			} else {
				permAlertBar.setVisibility(View.GONE);

				// Permissions are present but device admin is not. A pending request goes on to
				// the admin prompt; otherwise the switch is turned off.
				if (!DeviceAdminHelper.isAdminActive(activity)) {
					if (pendingPermission) {
						DeviceAdminHelper.requestAdmin(activity);
					} else {
						snoopCameraSwitcher.setChecked(false);
					}
				}
			}
			Logger.debug(TAG, "setStatus:" + AppSettings.isSnoopCameraEnabled());

			// All three conditions are needed before the rows become clickable and the switch
			// shows as on.
			if (activity.hasSnoopCameraPermissions(current)
					&& DeviceAdminHelper.isAdminActive(getActivity())
					&& AppSettings.isSnoopCameraEnabled()) {
				incorrectAttemptsLayout.setEnabled(true);
				incorrectAttemptsLayout.setClickable(true);

				protectPageLayout.setEnabled(true);
				protectPageLayout.setClickable(true);

				editEmailLayout.setEnabled(true);
				editEmailLayout.setClickable(true);

				photoLayout.setEnabled(true);
				photoLayout.setClickable(true);

				snoopCameraSwitcher.setChecked(true);
			} else {
				incorrectAttemptsLayout.setEnabled(false);
				incorrectAttemptsLayout.setClickable(false);

				protectPageLayout.setEnabled(false);
				protectPageLayout.setClickable(false);

				editEmailLayout.setEnabled(false);
				editEmailLayout.setClickable(false);

				photoLayout.setEnabled(false);
				photoLayout.setClickable(false);

				// Example: the switch is turned on and permissions are granted, but admin is still
				// inactive. This pass keeps the stored setting and clears the flag, so the next
				// failing pass writes the setting back to false.
				if (!pendingPermission) {
					AppSettings.setSnoopCameraEnabled(false);
				} else {
					pendingPermission = false;
				}
			}
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		snoopCameraSwitcher
				.setOnCheckedChangeListener(new Switcher.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(View sView,
							boolean isChecked) {
						// Stored before any check runs; a later updateStatus clears it again if
						// the conditions fail.
						AppSettings.setSnoopCameraEnabled(isChecked);
						snoopCameraSwitcher.setEnabled(isChecked);
						if (isChecked) {
							// A missing permission starts the request and skips updateStatus here;
							// the result is evaluated when onResume calls updateStatus.
							if (!PermissionUtil
									.hasPermission(
											getActivity(),
											"android.permission.CAMERA")
									|| !PermissionUtil
											.hasPermission(
													getActivity(),
													"android.permission.WRITE_EXTERNAL_STORAGE")) {
								activity.requestSnoopCameraPermissions();
								pendingPermission = true;
								return;
							} else {
								// With permissions in place, an inactive device admin is requested
								// next, again without updating the status yet.
								if (!DeviceAdminHelper
										.isAdminActive(activity)) {
									DeviceAdminHelper
											.requestAdmin(activity);
									return;
								}
							}
						}
						// Reached when the switch is turned off, or turned on with permissions and
						// admin already in place.
						updateStatus(((LostDeviceProtectionActivity) getActivity())
								.getSnoopCameraPermissionState());
					}

				});

		TextView noticeView = (TextView) permAlertBar
				.findViewById(R.id.alert_msg);
		noticeView.setText(R.string.snoop_camera_permission);
		// Tapping the alert bar asks for the snoop camera permissions again.
		permAlertBar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.requestSnoopCameraPermissions();
			}
		});

		SpannableString content = new SpannableString(getResources()
				.getString(R.string.ldp_link));
		// The underline covers the whole link text.
		content.setSpan(new UnderlineSpan(), 0, content.length(), 17);
		snoopLinkView.setText(content);
		snoopLinkView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HelpUtil.openHelpLink(getActivity(), "SESNAP");
			}
		});

		// This row and the two below only get clicks while updateStatus has left them clickable.
		incorrectAttemptsLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						IncorrectAttemptDialog.class);
				getActivity().startActivity(intent);
			}
		});

		editEmailLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						EditEmailAddressActivity.class);
				getActivity().startActivity(intent);
			}
		});

		photoLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						PhotoActivity.class);
				getActivity().startActivity(intent);
			}
		});
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be a LostDeviceProtectionActivity; any other activity makes this cast
		// throw.
		this.activity = (LostDeviceProtectionActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		// Views are looked up here, so they already exist when onActivityCreated attaches
		// listeners and onResume fills in text.
		View v = inflater.inflate(R.layout.ldp_secret_snap, container,
				false);

		snoopCameraSwitcher = (Switcher) v
				.findViewById(R.id.snoop_camera_switcher);

		snoopLinkView = (TextView) v.findViewById(R.id.snoop_camera_link);

		permAlertBar = (RelativeLayout) v.findViewById(R.id.perm_alert_bar);

		protectPageLayout = (LinearLayout) v
				.findViewById(R.id.protectPage);

		incorrectAttemptsLayout = (LinearLayout) v
				.findViewById(R.id.ll_incorrect_attempts);
		incorrectAttemptsView = (TextView) v
				.findViewById(R.id.tv_incorrect_attempts);

		editEmailLayout = (LinearLayout) v
				.findViewById(R.id.ll_edit_email_address);
		emailAddressView = (TextView) v
				.findViewById(R.id.tv_email_address);

		photoLayout = (LinearLayout) v.findViewById(R.id.ll_photo);
		photoNumView = (TextView) v.findViewById(R.id.tv_photo_num);

		permTipBar = (LinearLayout) v.findViewById(R.id.perm_tip_bar);
		tipCloseView = (ImageView) v.findViewById(R.id.tip_close);

		snoopStatusLayout = (RelativeLayout) v
				.findViewById(R.id.rl_snoop_camera_status);
		snoopIconView = (ImageView) v
				.findViewById(R.id.iv_snoop_camera_icon);

		return v;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Clears the page-open flag when the fragment is destroyed.
		AppSettings.setSnoopCameraPageOpen(false);
		Logger.debug(TAG, "onDestroy");
	}

	@Override
	public void onResume() {
		super.onResume();
		Logger.debug(TAG, "onResume");

		// Refreshed on every resume, so edits made in the email, photo and attempt screens show up
		// when the user returns.
		String emailString = AppSettings.getSnoopCameraEmail(getActivity());
		emailAddressView.setText(emailString);
		photoNumView.setText(getPhotoCountText());

		String retries = AppSettings.getIncorrectAttemptLimit();
		String attemptsFormat = getResources().getString(
				R.string.snoop_camera_attempts);
		// The stored limit string is inserted into the localized attempts format.
		String attempsContent = String
				.format(attemptsFormat, retries);
		incorrectAttemptsView.setText(attempsContent);

		// Re-checks status on resume, which is how results of the permission and admin prompts
		// reach the UI.
		updateStatus(((LostDeviceProtectionActivity) getActivity())
				.getSnoopCameraPermissionState());
	}
}
