/*
 * Shows the remote-locate settings page and the features that depend on it: SIM card lock, device
 * name, lock message and remote wipe. Changing remote locate or SIM lock first needs a password
 * screen, using request codes 0 and 1. The device-name editor uses request code 2 and the
 * permissions dialog uses request code 3. onActivityResult then applies the change, or reverts the
 * control to the cached setting. updatePermissionUi derives the remote lock, wipe and alarm
 * settings, and each row's enabled state, from the LDP permissions and the stored remote-locate
 * flag. Lifecycle order is onAttach, onCreateView, onActivityCreated (job manager, loadSettings,
 * bindListeners), then onResume.
 */
package com.pelsavio.tmmssuite.consumer.antitheft.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import com.pelsavio.tmmspersonal.R;
import com.pelsavio.tmmssuite.permission.DeviceAdminHelper;
import com.pelsavio.tmmssuite.consumer.antispam.LicenseState;
import com.pelsavio.tmmssuite.consumer.antitheft.policy.AntiTheftPolicy;
import com.pelsavio.tmmssuite.consumer.parentalControls.PermissionsDialogActivity;
import com.pelsavio.tmmssuite.consumer.uicomponent.Switcher;
import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.password.ui.PasswordCheckActivity;
import com.pelsavio.tmmssuite.service.NetworkJobManager;
import com.pelsavio.tmmssuite.settings.AppSettings;
import com.pelsavio.tmmssuite.tracker.Tracker;
import com.pelsavio.tmmssuite.tracker.DeviceTracker;
import com.pelsavio.tmmssuite.util.ClickDelegate;
import com.pelsavio.tmmssuite.util.DeviceCapabilities;
import com.pelsavio.tmmssuite.util.ActivityHelper;
import com.pelsavio.tmmssuite.util.HelpUtil;
import com.pelsavio.tmmssuite.util.LogTagUtil;
import com.pelsavio.tmmssuite.util.SimInfoUtils;
import com.pelsavio.uicomponent.dialog.AlertDialogBuilder;

public class FindMyAndroidFragment extends Fragment {
	private static final String TAG = LogTagUtil
			.getTag(FindMyAndroidFragment.class);

	private LostDeviceProtectionActivity activity = null;

	/**
	 * Cached copies of the stored settings. The setters compare against them, so storage writes
	 * and tracking happen only on a real change.
	 */
	private boolean remoteLocateEnabled = false;
	private boolean simLockEnabled = false;

	private Switcher remoteLocateSwitcher = null;
	private TextView portalLinkView = null;

	private CheckBox simLockCheckBox = null;
	private LinearLayout simLockLayout = null;
	private TextView simDescView = null;

	private LinearLayout editDeviceNameLayout = null;
	private TextView lockMessageView = null;
	private Button editMessageButton = null;
	private LinearLayout editMessageLayout = null;
	private TextView deviceNameView = null;

	private LinearLayout remoteWipeLayout = null;
	private TextView wipeHintView = null;

	/**
	 * Set after a password check succeeds; nothing in this class sets it back to false.
	 */
	private boolean passwordChecked = false;

	// remote locate alert dialog
	private AlertDialogBuilder locateDialog = null;
	private RelativeLayout permAlertBar = null;

	/**
	 * Assigned in onActivityCreated before loadSettings, which reads the device name through it.
	 */
	NetworkJobManager jobManager = null;
	private boolean needsRefresh = false;

	/**
	 * The checkbox is always set. Storing, the description, tracking and SIM refresh happen only
	 * when the value differs from simLockEnabled.
	 */
	private void setSimLock(boolean checked) {
		simLockCheckBox.setChecked(checked);
		if (simLockEnabled != checked) {
			simLockEnabled = checked;
			AppSettings.setSimLockEnabled(simLockEnabled);
			simDescView
					.setText(simLockEnabled ? R.string.sim_monitor_hint
							: R.string.disabled);

			Context context = getActivity().getApplicationContext();
			Tracker.trackEvent(
					context,
					Tracker.CATEGORY_SETTINGS,
					getActivity().getClass().getSimpleName(),
					simLockEnabled ? "SimCardLock_ChangedTo_Enabled"
							: "SimCardLock_ChangedTo_Disabled", 1);

			if (simLockEnabled) {
				AppSettings.refreshSimInfo(context);

				String oldSim = AppSettings.getSavedSimSerial();
				String currentSim = SimInfoUtils
						.getCurrentSimSerial(context);
				boolean needReset = false;
				// A reset is needed when there was no saved serial but a SIM is present now, or
				// when a saved serial differs from the current one (a missing current SIM
				// included). If both are null, nothing is saved.
				if (oldSim == null) {
					if (currentSim != null) {
						needReset = true;
					}
				} else {
					if (!oldSim.equals(currentSim)) {
						needReset = true;
					}
				}
				if (needReset) {
					SimInfoUtils
							.saveSimSerial(context, false, currentSim);
				}
			}
		}
	}

	/**
	 * Copies the stored remote-locate and SIM-lock flags into the fields and the controls, with no
	 * tracking or password check.
	 */
	private void loadSettings() {
		remoteLocateEnabled = AppSettings.isRemoteLocateEnabled();
		simLockEnabled = AppSettings.isSimLockEnabled();

		remoteLocateSwitcher.setChecked(remoteLocateEnabled);
		simDescView
				.setText(simLockEnabled ? R.string.sim_monitor_hint
						: R.string.disabled);
		simLockCheckBox.setChecked(simLockEnabled);

		updateDeviceName();

		SpannableString content = new SpannableString(getResources()
				.getString(R.string.ldp_link));
		content.setSpan(new UnderlineSpan(), 0, content.length(), 17);
		portalLinkView.setText(content);
	}

	/**
	 * Mirrors setSimLock: the switch is always updated, while storing and the two tracking calls
	 * run only on change.
	 */
	private void setRemoteLocate(boolean checked) {
		remoteLocateSwitcher.setChecked(checked);
		if (needsRefresh) {
			needsRefresh = false;
		}

		if (remoteLocateEnabled != checked) {
			remoteLocateEnabled = checked;
			AppSettings.setRemoteLocateEnabled(remoteLocateEnabled);

			Tracker.trackEvent(getActivity().getApplicationContext(),
					Tracker.CATEGORY_SETTINGS,
					getActivity().getClass().getSimpleName(),
					remoteLocateEnabled ? "RemoteLocate_ChangedTo_Enabled"
							: "RemoteLocate_ChangedTo_Disabled", 1);
			DeviceTracker.trackRemoteLocate(getContext(), remoteLocateEnabled ? "on"
					: "off");
		}
	}

	private void bindListeners() {

		editDeviceNameLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Request code 2. A result code of 200 refreshes the device name in
				// onActivityResult.
				startActivityForResult(
						new Intent(getActivity(),
								EditDeviceNameActivity.class), 2);
			}
		});

		// settings: remote locate
		remoteLocateSwitcher
				.setOnCheckedChangeListener(new Switcher.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(View sView,
							boolean isChecked) {
						// Checks run in order: missing permissions (only when turning on), a
						// locate already running (only when turning off), the password, then the
						// change is applied.
						int status = activity.getLdpPermissionState();

						if (!activity.hasLdpPermissions(status) && isChecked) {
							launchPermissionDialog();
							return;
						}

						if (AntiTheftPolicy.isLocateInProgress() && !isChecked) {
							getLocateDialog().show();
							return;
						}

						// The switch keeps its new position while the password screen is open;
						// onActivityResult applies it or reverts it to remoteLocateEnabled.
						if (!passwordChecked) {
							Intent intent = new Intent(getActivity(),
									PasswordCheckActivity.class);
							startActivityForResult(intent, 0);
							return;
						}
						setRemoteLocate(remoteLocateSwitcher
								.isChecked());

						if (activity != null) {
							updatePermissionUi(activity.getLdpPermissionState());
						}
					}
				});

		portalLinkView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HelpUtil.openHelpLink(getActivity(), "LDP");
			}
		});

		// One listener serves both the message row and its button.
		View.OnClickListener modifyMSG = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						EditLockMessage.class);
				getActivity().startActivity(intent);
			}
		};

		editMessageLayout.setOnClickListener(modifyMSG);
		editMessageButton.setOnClickListener(modifyMSG);

		// settings: SIM card lock
		View.OnClickListener simLockListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A click on the row itself flips the checkbox by hand; a click on the checkbox
				// has already toggled it.
				if (v.getId() == R.id.ll_sim_lock) {
					simLockCheckBox.setChecked(!simLockCheckBox
							.isChecked());
				}

				if (!passwordChecked) {
					Intent intent = new Intent(getActivity(),
							PasswordCheckActivity.class);
					startActivityForResult(intent, 1);
					return;
				}
				setSimLock(simLockCheckBox.isChecked());
			}
		};
		new ClickDelegate(simLockLayout, simLockCheckBox)
				.setOnClickListener(simLockListener);
		simLockCheckBox.setOnClickListener(simLockListener);

		remoteWipeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						RemoteWipeActivity.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * locateDialog is checked first, but this method never assigns it, so each call here builds a
	 * new dialog.
	 */
	private AlertDialogBuilder getLocateDialog() {
		if (locateDialog != null) {
			return locateDialog;
		}

		FragmentActivity context = this
				.getActivity();
		AlertDialogBuilder dialog = new AlertDialogBuilder(context);

		dialog.setIcon(R.drawable.ic_launch);
		dialog.setTitle(R.string.ldp_locate_dialog_titile);
		dialog.setMessage(R.string.ldp_locate_dialog_text);

		// Not cancelable, so the user must pick a button and the switch ends up in a defined
		// state.
		dialog.setCancelable(false);

		dialog.setNegativeButton(R.string.cancel_button,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						// Cancel keeps remote locate on by re-checking the switch.
						remoteLocateSwitcher.setChecked(true);
					}
				});

		dialog.setPositiveButton(R.string.continue_scan,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						// Continue turns the switch off and then either asks for the password
						// (request code 0) or stores the change at once.
						remoteLocateSwitcher.setChecked(false);

						if (!passwordChecked) {
							Intent intent = new Intent(
									getActivity(),
									PasswordCheckActivity.class);
							startActivityForResult(intent, 0);
							return;
						}
						setRemoteLocate(false);
					}
				});

		return dialog;
	}

	private void updateDeviceName() {
		String deviceName = jobManager.getDeviceName();
		// A null or empty name leaves the existing text in place.
		if (!TextUtils.isEmpty(deviceName)) {
			deviceNameView.setText(deviceName);
		}
	}

	public void launchPermissionDialog() {
		Intent intent = new Intent(activity,
				PermissionsDialogActivity.class);
		intent.putExtra("is_source", "from_ldp");
		// Request code 3. onActivityResult re-applies the switch state whatever the result code.
		startActivityForResult(intent, 3);
	}

	/**
	 * Turns the permission state plus the stored remote-locate flag into the alert bar, the
	 * dependent stored settings and each row's enabled state.
	 */
	private void updatePermissionUi(int current) {
		if (activity != null) {
			boolean needAlert = false;

			if (!activity.hasLdpPermissions(current)) {
				needAlert = true;
				remoteLocateSwitcher.setChecked(false);
			}

			if (needAlert) {
				permAlertBar.setVisibility(View.VISIBLE);
				TextView noticeView = (TextView) permAlertBar
						.findViewById(R.id.alert_msg);
				noticeView.setText(R.string.perm_alert_msg_ldp);

				permAlertBar.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						launchPermissionDialog();
					}
				});
			} else {
				permAlertBar.setVisibility(View.GONE);
			}

			if (activity.hasLdpPermissions(current)
					&& AppSettings.isRemoteLocateEnabled()) {
				// With permissions and remote locate on, remote lock, wipe and alarm are stored as
				// enabled, and SIM lock follows its saved value.
				AppSettings.setLicenseState(LicenseState.getCurrent());

				AppSettings.setRemoteLockEnabled(true);
				AppSettings.setRemoteWipeEnabled(true);
				AppSettings.setRemoteAlarmEnabled(true);

				simLockCheckBox.setChecked(AppSettings.isSimLockEnabled());

				simLockCheckBox.setClickable(true);
				simLockCheckBox.setEnabled(true);

				simLockLayout.setClickable(true);
				simLockLayout.setEnabled(true);

				if (simLockCheckBox.isChecked()) {
					AppSettings.setSimLockEnabled(true);
					simDescView.setText(R.string.sim_monitor_hint);
				} else {
					AppSettings.setSimLockEnabled(false);
					simDescView.setText(R.string.disabled);
				}

				editDeviceNameLayout.setClickable(true);
				editDeviceNameLayout.setEnabled(true);

				editMessageButton.setEnabled(true);
				editMessageButton.setClickable(true);

				editMessageLayout.setEnabled(true);
				editMessageLayout.setClickable(true);

				remoteWipeLayout.setEnabled(true);
				remoteWipeLayout.setClickable(true);
			} else {
				// Otherwise every dependent feature is stored as disabled, and the SIM row, device
				// name, message and wipe controls are locked.
				AppSettings.setRemoteLockEnabled(false);
				AppSettings.setRemoteWipeEnabled(false);
				AppSettings.setRemoteAlarmEnabled(false);
				AppSettings.setSimLockEnabled(false);

				simLockCheckBox.setChecked(false);

				simLockCheckBox.setClickable(false);
				simLockCheckBox.setEnabled(false);

				simLockLayout.setClickable(false);
				simLockLayout.setEnabled(false);
				simDescView.setText(R.string.disabled);

				editDeviceNameLayout.setClickable(false);
				editDeviceNameLayout.setEnabled(false);

				editMessageButton.setEnabled(false);
				editMessageButton.setClickable(false);

				editMessageLayout.setEnabled(false);
				editMessageLayout.setClickable(false);

				remoteWipeLayout.setEnabled(false);
				remoteWipeLayout.setClickable(false);
			}
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		jobManager = NetworkJobManager
				.getInstance(this.getActivity());

		loadSettings();
		bindListeners();

		// The SIM row is hidden without telephony, or when ActivityHelper.isDevice matches the
		// listed maker and model.
		if (!DeviceCapabilities
				.hasTelephony(this.getActivity())
				|| ActivityHelper.isDevice("LGE",
						"Nexus 4")) {
			simLockLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Example: the user turns remote locate on and cancels the password screen. The result code is
	 * neither 200 nor 100, so case 0 calls setRemoteLocate with the unchanged cached value, which
	 * turns the switch back off.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 3) {
			setRemoteLocate(remoteLocateSwitcher.isChecked());
		}

		// 200 is handled as a device-name change and 100 as a passed password check, whichever
		// request produced the result.
		if (200 == resultCode) {
			updateDeviceName();
		} else if (100 == resultCode) {
			switch (requestCode) {
			case 0:
				passwordChecked = true;
				setRemoteLocate(remoteLocateSwitcher.isChecked());
				break;
			case 1:
				passwordChecked = true;
				setSimLock(simLockCheckBox.isChecked());
				break;
			}
		} else {
			switch (requestCode) {
			case 0:
				needsRefresh = true;
				setRemoteLocate(remoteLocateEnabled);
				break;
			case 1:
				setSimLock(simLockEnabled);
				break;
			}
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be a LostDeviceProtectionActivity, or this cast throws.
		this.activity = (LostDeviceProtectionActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		// Views are bound here, before onActivityCreated loads settings into them and attaches
		// listeners.
		View v = inflater.inflate(R.layout.ldp_find_my_android,
				container, false);

		remoteLocateSwitcher = (Switcher) v
				.findViewById(R.id.switcher_find_my_android);
		permAlertBar = (RelativeLayout) v
				.findViewById(R.id.perm_alert_bar);
		portalLinkView = (TextView) v
				.findViewById(R.id.antitheft_portal_link);

		simLockLayout = (LinearLayout) v.findViewById(R.id.ll_sim_lock);
		simDescView = (TextView) v
				.findViewById(R.id.tv_sim_card_lock_desc);
		simLockCheckBox = (CheckBox) v
				.findViewById(R.id.cb_sim_card_lock);

		editDeviceNameLayout = (LinearLayout) v
				.findViewById(R.id.ll_edit_device_name);

		lockMessageView = (TextView) v
				.findViewById(R.id.tv_lock_message);
		editMessageButton = (Button) v
				.findViewById(R.id.btn_edit_message);
		editMessageLayout = (LinearLayout) v
				.findViewById(R.id.ly_edit_message);

		deviceNameView = (TextView) v
				.findViewById(R.id.tv_device_name_desc);

		remoteWipeLayout = (LinearLayout) v
				.findViewById(R.id.ll_remote_wipe);
		wipeHintView = (TextView) v.findViewById(R.id.tv_wipe_hint);

		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		Logger.debug(TAG, "on Resume");

		// The wipe hint depends on whether device admin is active, and is re-checked on every
		// resume.
		if (DeviceAdminHelper
				.isAdminActive(FindMyAndroidFragment.this.activity)) {
			wipeHintView.setText(R.string.full_wipe_hint);
		} else {
			wipeHintView.setText(R.string.partial_wipe_hint);
		}

		lockMessageView.setText(AppSettings.getLockMessage());

		// Running this on each resume picks up permissions granted in the dialog or in system
		// settings.
		if (activity != null) {
			updatePermissionUi(activity.getLdpPermissionState());
		}
	}
}
