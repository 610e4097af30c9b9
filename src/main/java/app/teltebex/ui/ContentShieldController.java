/*
 * Holds the content shield screen's views, animations and flags, and turns the web guard setting
 * into screen state. setWebGuardEnabled writes CategorySelection, handles permissions and the VPN,
 * then calls refreshUi(true) and posts EV_STATUS_CHANGED. refreshUi either starts animations or
 * paints the static on or off images. The listener classes read and clear the shared turningOn,
 * pendingProtection and pendingWebGuardOn flags. refreshUi uses the view and animation fields
 * without null checks, so they must be assigned before it runs.
 */
package app.teltebex.ui;

import com.pelsavio.tmmspersonal.R;

import android.content.Intent;
import android.content.res.Resources;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelsavio.android.base.accessibility.TmA11yService;
import com.pelsavio.tmmssuite.consumer.TmmsBaseApplication;
import com.pelsavio.tmmssuite.consumer.main.ui.permission.AllowPermissionsActivity;
import com.pelsavio.tmmssuite.consumer.wtp.contentshield.ContentShieldActivity;
import com.pelsavio.tmmssuite.service.tc.TelemetryCollectionManager;

import app.callbacks2.VpnUtil;
import org.greenrobot.eventbus.EventBus;
import app.log.DeviceUtil2;
import app.log.Logger2;
import app.receiver.MultiActionReceiver;
import app.resources2.LabelEntry;
import category.CategorySelection;
import app.util.AppUtils;
import app.util.FraudScamReminderMgr;

import java.util.ArrayList;

/**
 * Controller for ContentShield UI state management
 */
public final class ContentShieldController {

	public static final String TAG = Logger2.tagOf(ContentShieldController.class);
	/**
	 * Static, so one value is shared by every controller; it is set whenever the permission screen
	 * is opened.
	 */
	public static boolean permissionRequested = false;
	/**
	 * Set by click listeners when turning on from off; refreshUi sends webGuardOn telemetry once
	 * the setting reads enabled, then clears it.
	 */
	public boolean pendingWebGuardOn;
	/**
	 * After a disable, ToggleAnimationListener stops the VPN when the turning animation ends;
	 * after an enable, it starts the VPN for filtered apps when the protection animation starts.
	 */
	public boolean pendingProtection;
	/**
	 * True from the start of the turn-on animations until the protection animation ends; while
	 * true, refreshUi(false) skips the static redraw.
	 */
	public boolean turningOn;
	public MultiActionReceiver permissionState;
	
	public ContentShieldActivity activity;

	// UI elements
	public TextView summaryText;
	public ImageView switchImage;
	public ImageView shieldIcon;
	public TextView statusText;
	public ImageView protectionIcon;
	public ImageView stateIcon;
	public ImageView trafficIcon;
	public RelativeLayout switchLayout;
	public TextView titleText;

	// animations
	public Animation loadingAnim;
	public Animation switchOnAnim;
	public Animation switchOffAnim;
	public Animation protectionOnAnim;

	public final void refreshUi(boolean animate) {
		boolean webGuardEnabled = CategorySelection.isEnabled();

		// Both are required, so the telemetry goes out once per pending request and only after the
		// setting is really on.
		if (webGuardEnabled && pendingWebGuardOn) {
			pendingWebGuardOn = false;
			TelemetryCollectionManager.webGuardOn();
		}
		String logTag = TAG;

		if (animate) {
			if (webGuardEnabled) {
				Logger2.log(logTag, "startTurningOnAnim");
				turningOn = true;
				shieldIcon.startAnimation(protectionOnAnim);
				switchImage.startAnimation(switchOnAnim);
			} else {
				Logger2.log(logTag, "startTurningOffAnim");
				switchImage.startAnimation(switchOffAnim);
			}
		} else if (!turningOn) {
			Logger2.log(logTag, "updateStatus");
			Resources resources = activity.getResources();
			int statusColor = webGuardEnabled ? R.color.tmmssuite_pgm_titile_text_on : R.color.tmmssuite_pgm_titile_text_off;
			summaryText.setTextColor(resources.getColor(statusColor));
			summaryText.setText(webGuardEnabled ? R.string.webguard_summary : R.string.webguard_summary_bad);
			statusText.setTextColor(activity.getResources().getColor(webGuardEnabled ? R.color.tmmssuite_pgm_titile_text_on : R.color.tmmssuite_pgm_titile_text_off));
			shieldIcon.setImageResource(webGuardEnabled ? R.drawable.ai_2 : R.drawable.ai_1);
			switchImage.setAnimation(null);
			switchImage.setImageResource(webGuardEnabled ? R.drawable.xiao_2 : R.drawable.xi_2);
			protectionIcon.setImageResource(webGuardEnabled ? R.drawable.fqk : R.drawable.fqj);
			trafficIcon.setImageResource(webGuardEnabled ? R.drawable.fqy : R.drawable.fqz);

			// When enabled there are three state images: VPN connected, otherwise at least one
			// supported app, otherwise none.
			if (webGuardEnabled) {
				if (VpnUtil.isVpnConnected()) {
					stateIcon.setImageResource(R.drawable.fr3);
				} else if (VpnUtil.getSupportedAppsMap(activity).keySet().size() > 0) {
					stateIcon.setImageResource(R.drawable.fra);
				} else {
					stateIcon.setImageResource(R.drawable.fr1);
				}
			} else {
				stateIcon.setImageResource(R.drawable.fqz_1);
			}
		}
		FraudScamReminderMgr.checkReminders();
	}

	public final void setWebGuardEnabled(boolean enabled) {
		// This is read before CategorySelection.setEnabled, so it holds the value CategorySelection.isEnabled() had
		// before this call.
		boolean webGuardEnabled = CategorySelection.isEnabled();
		CategorySelection.setEnabled(enabled);
		FraudScamReminderMgr.checkReminders();
		if (enabled) {
			if (webGuardEnabled) {
				if (!VpnUtil.isVpnConnected()) {
					// The VPN is restarted only when it is down, the provider is unavailable and
					// at least one app is filtered; this path never redraws or posts an event.
					if (!AppUtils.isProviderAvailable(activity, "content://com.pelsavio.otg.provider.Protection/protection")) {
						ArrayList packsWebFiltered = VpnUtil.getFilteredApps(activity);
						if (packsWebFiltered.size() > 0) {
							VpnUtil.startVpnForApps(activity, VpnUtil.getFilteredApps(activity), false);
							CategorySelection.prefs.putBoolean("vpn_status", true);
						}
					}
				}
				return;
			}
			// The setting is already true here; if accessibility is off, or the Android 10+
			// permission check fails, the permission screen opens and no animation or event
			// follows.
			if (!TmA11yService.isAccessibilityServiceEnabled(TmmsBaseApplication.application)
					|| (DeviceUtil2.isAndroid10OrLater() && !Logger2.isPermissionGranted(activity))) {
				// ask for the missing permissions first
				Intent allow = new Intent(activity, AllowPermissionsActivity.class);
				allow.putExtra("is_source", "from_content_shield");
				activity.startActivity(allow);
				// set this flag to mark the requesting state
				permissionRequested = true;
			} else {
				// With filtering on, the VPN network down and filtered apps present,
				// pendingProtection makes the protection animation start the VPN.
				if (CategorySelection.isFilterEnabled()) {
					if (!VpnUtil.isVpnNetworkConnected(activity)) {
						if (VpnUtil.getFilteredApps(activity).size() > 0)
							pendingProtection = true;
					}
				}
				refreshUi(true);
				EventBus.getDefault().post(new LabelEntry("EV_STATUS_CHANGED"));
			}
		} else {
			// Consumed when the turning animation ends, where the VPN is stopped.
			pendingProtection = true;
			refreshUi(true);
			EventBus.getDefault().post(new LabelEntry("EV_STATUS_CHANGED"));
		}
	}

}
