/*
 * Runs the screen where the user switches the blocker on or off, keeping the switch, a status
 * line, a reboot notice and an accessibility alert bar in step with flags stored through
 * AntiTheftSettings. Switch changes arrive in onStatusChanged, which enables the blocker directly
 * or through enableVpnIfPermitted, or disables it through applyVpnState, which also rechecks
 * whether a reboot is pending. onResume rereads the accessibility permission, license expiry and
 * presence of the VPN components on every return to the screen, and closes the screen when any of
 * these rules it out. Before each display the options menu is adjusted by prepareMenu, and
 * updateLicenseMenu then overrides some of those choices for activation-only licenses.
 */
package com.pelsavio.tmmssuite.consumer.scanner.gpblocker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelsavio.socialprivacyscanner.ui.PrivacyScanActivity;
import com.pelsavio.tmmspersonal.R;
import com.pelsavio.tmmssuite.consumer.antispam.AntiSpamSettings;
import com.pelsavio.tmmssuite.consumer.main.ui.Tutorial.PermissionTutorialActivity;
import com.pelsavio.tmmssuite.consumer.uicomponent.StatusChangeListener;
import com.pelsavio.tmmssuite.consumer.uicomponent.Switcher;
import app.menu.MenuCommonOperation;
import com.pelsavio.tmmssuite.assets.AssetDrawables;
import com.pelsavio.tmmssuite.settings.AntiTheftSettings;
import com.pelsavio.tmmssuite.license.LicenseUtil;
import com.pelsavio.tmmssuite.service.MUPPreferenceHelper;
import com.pelsavio.tmmssuite.service.NetworkJobManager;
import com.pelsavio.tmmssuite.tracker.BaseActivity;
import com.pelsavio.tmmssuite.util.DeviceLocale;
import com.pelsavio.tmmssuite.util.HelpUtil;
import com.pelsavio.tmmssuite.util.PermissionUtil;
import com.pelsavio.vpn.common.TmVpnFragment;
import com.pelsavio.vpn.common.VersionInfo;
import com.pelsavio.vpn.error.PackageChecker;

public class StartVpnActivity extends BaseActivity implements StatusChangeListener {
    private TmVpnFragment vpnFragment;
    private Switcher gpSwitcher;
    private TextView statusText;
    private MenuCommonOperation menuHandler;
    RelativeLayout rebootLayout;
    LinearLayout controlLayout;
    RelativeLayout permAlertBar;

    private boolean awaitingSettings = false;
    private boolean returnedFromSettings = false;
    private boolean autoStartPending = false;

    /**
     * Sets visibility and titles on the shared main-page menu. The item_fbaccount entry is shown
     * only when the runtime class's simple name equals PrivacyScanActivity's, so on this class it
     * stays hidden.
     */
    private void prepareMenu(Menu menu) {
        MUPPreferenceHelper mupPref = MUPPreferenceHelper.getInstance(this);
        // A null helper is only logged; the later MUP checks test for null themselves, so the
        // method continues and treats the app as not in MUP mode.
        if (mupPref == null) {
            Log.e("test", "mupPref == null");
        }

        if (this.getClass().getSimpleName().equals(PrivacyScanActivity.class.getSimpleName())) {
            menu.findItem(R.id.item_fbaccount).setVisible(true);
        } else {
            menu.findItem(R.id.item_fbaccount).setVisible(false);
        }
        // License type 3 or 1 hides the share item; every other type shows it.
        if (AntiSpamSettings.getLicenseType() == 3
        		|| AntiSpamSettings.getLicenseType() == 1) {
            menu.findItem(R.id.item_share).setVisible(false);
        } else {
            menu.findItem(R.id.item_share).setVisible(true);
        }
        
        // The rate item is hidden only when both rate flags are false; either one being true shows
        // it.
        if(!AntiSpamSettings.isRateEnabled() && !AntiSpamSettings.isRateAlwaysOn()) {
            menu.findItem(R.id.item_rate).setVisible(false);
        } else {
            menu.findItem(R.id.item_rate).setVisible(true);
        }

        menu.findItem(R.id.item_uninstall).setVisible(false); // don't show this item

        // In MUP mode the extend item is hidden whatever the license state. Otherwise its title
        // depends on trial state, and its visibility on auto-renew and expiry: auto-renew on and
        // not expired hides it, auto-renew on and expired shows it, and auto-renew off always
        // shows it.
        if (mupPref != null && mupPref.isMupMode()) {
            MenuItem item = menu.findItem(R.id.item_extend);
            item.setVisible(false);
        }
        else {
            if (NetworkJobManager.getInstance(this).isTrial()) {
                menu.findItem(R.id.item_extend).setTitle(R.string.buy_activite);
            }
            else {
                menu.findItem(R.id.item_extend).setTitle(R.string.renew_activite);
            }

            if (NetworkJobManager.getInstance(this).isAutoRenew()) {
                if (!LicenseUtil.isExpired(this)) {
                    menu.findItem(R.id.item_extend).setVisible(false);
                }
                else {
                    menu.findItem(R.id.item_extend).setVisible(true);
                }
            }
            else {
                menu.findItem(R.id.item_extend).setVisible(true);
            }
        }

        if(mupPref != null && mupPref.isMupMode()) {
        }

        // Runs last, so for activation-only licenses its extend, share and rate settings replace
        // the ones made above.
        updateLicenseMenu(menu);
    }

    /**
     * Writes the status text and the stored blocker flag, then calls init before reading the
     * reboot flag, the same order onResume uses. While a reboot is required the switch is locked
     * with setCanChange(false) and the reboot notice is shown.
     */
    private void applyVpnState(boolean enabled) {
        if (enabled) {
            statusText.setText(R.string.gp_blocker_start_vpn_activity_enabled_desc);
            AntiTheftSettings.setGpBlockerEnabled(true);
        } else {
            statusText.setText(R.string.gp_blocker_start_vpn_activity_disabled_desc_primary);
            AntiTheftSettings.setGpBlockerEnabled(false);
        }

        Context ct = getApplicationContext();
        AntiTheftSettings.init(ct);
        if (AntiTheftSettings.isRebootRequired()) {
            rebootLayout.setVisibility(View.VISIBLE);
            gpSwitcher.setCanChange(false);
        } else {
            rebootLayout.setVisibility(View.GONE);
            gpSwitcher.setCanChange(true);
        }
    }

    /**
     * Acts only for activation-only licenses. The extend item is retitled to activate and shown
     * when the license is expired, hidden when auto-renew is on, and otherwise shown unless
     * renewal is blocked. Share and rate are always hidden in this mode. The null checks cover
     * items absent from the inflated menu.
     */
    private void updateLicenseMenu(Menu menu)
    {
        boolean bTMMSLF = AntiSpamSettings.isActivationOnly();

        if(bTMMSLF)
        {
            MenuItem extend  = menu.findItem(R.id.item_extend);
            if(extend != null)
            {
                extend.setTitle(R.string.activate);

                if(LicenseUtil.isExpired(this))
                {
                    extend.setVisible(true);
                }
                else if(NetworkJobManager.getInstance(this).isAutoRenew()) {
                    extend.setVisible(false);
                }
                else
                {
                    if(LicenseUtil.isRenewalBlocked(NetworkJobManager.getInstance(this)))
                    {
                        extend.setVisible(false);
                    }
                    else
                    {
                        extend.setVisible(true);
                    }
                }
            }

            MenuItem share = menu.findItem(R.id.item_share);
            if(share != null)
            {
                share.setVisible(false);
            }

            MenuItem rate = menu.findItem(R.id.item_rate);
            if(rate != null)
            {
                rate.setVisible(false);
            }
        }

    }

    /**
     * Without accessibility permission this opens the permission tutorial and leaves the stored
     * blocker flag unchanged. With permission it marks the blocker enabled and updates the status
     * text. The alert bar click also calls it.
     */
    public void enableVpnIfPermitted() {
        if (!PermissionUtil.isAccessibilityEnabled()) {
            PermissionTutorialActivity.launch(this);
        } else {
            statusText.setText(R.string.gp_blocker_start_vpn_activity_enabled_desc);
            AntiTheftSettings.setGpBlockerEnabled(true);
        }
    }

    @Override
    public void onStatusChanged(View view, boolean isChecked) {
        // Kept only for the log line at the end of the method.
        boolean nextStatus = isChecked;
        // Handle only gp Switcher
        if (view.getId() == R.id.sw_gp) {
            if (isChecked) {
                // A visible alert bar means accessibility was missing at the last resume. In that
                // case the blocker is marked enabled first and the tutorial is still launched,
                // whereas enableVpnIfPermitted launches the tutorial without enabling.
                if (permAlertBar.isShown()) {
                    statusText.setText(R.string.gp_blocker_start_vpn_activity_enabled_desc);
                    AntiTheftSettings.setGpBlockerEnabled(true);
                    PermissionTutorialActivity.launch(this);
                } else {
                    enableVpnIfPermitted();
                }
            }
            else {
            	// Turning the switch off goes through applyVpnState so the reboot lock is
            	// refreshed as well.
            	applyVpnState(isChecked);
            }
        }

        Log.d("PLUG_TMMS", "before leaving onStatusChanged, switcher status is: " + nextStatus);
    }

    /**
     * Opens help under the "VPN1" key when the learn-more text is the clicked view; any other view
     * is ignored.
     */
    public void onClick(View v) {
        if (v.getId() == R.id.tv_learn_more) {
            HelpUtil.openHelp(this, "VPN1");
        }
    }

    @SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_start_vpn);
		// A theme without an action bar returns null here, so the up arrow and icon are set only
		// when a bar exists.
		if (getActionBar() != null) {
			getActionBar().setDisplayHomeAsUpEnabled(true);
			final AssetDrawables ip = AssetDrawables
					.getInstance(getApplicationContext());
			Drawable d = ip
					.getDrawable("ico_action_bar_tball.png");
			getActionBar().setIcon(d);
		}

		DeviceLocale.applyLocale(this);

		rebootLayout = (RelativeLayout) findViewById(R.id.rl_reboot);
		controlLayout = (LinearLayout) findViewById(R.id.ll_control);

        permAlertBar = (RelativeLayout) findViewById(R.id.perm_alert_bar);
        // The message view is looked up inside the alert bar, not in the whole layout.
        TextView warningText = (TextView) permAlertBar.findViewById(R.id.alert_msg);
        warningText.setText(R.string.main_action_accessibility);
        permAlertBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	enableVpnIfPermitted();
            }
        });

		vpnFragment = (TmVpnFragment)getFragmentManager().findFragmentById(R.id.frag_yamato);
		gpSwitcher = (Switcher)findViewById(R.id.sw_gp);
		statusText = (TextView) findViewById(R.id.tv_gp_status);
		// This registration is what routes switch changes to onStatusChanged.
		gpSwitcher.setStatusChangeListener(this);

		menuHandler = new MenuCommonOperation(this);

		TextView learnMoreTv = (TextView) findViewById(R.id.tv_learn_more);
		// Underlines the learn-more label by wrapping the string in HTML u tags.
		learnMoreTv.setText(Html.fromHtml("<u>" + getString(R.string.learn_more) + "</u>"));

		Log.d("PLUG_TMMS", "YAMATO version: " + VersionInfo.getFullVerString());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		// Only inflation happens here; item visibility is set each time the menu is about to show,
		// in onPrepareOptionsMenu.
		inflater.inflate(R.menu.main_page_menu, menu);
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Home closes the screen. Other items go to MenuCommonOperation first and fall back to the
	 * superclass when it returns false.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        // Starts as true so that the Home branch reports the event as consumed.
        boolean handled = true;

		int id = item.getItemId();
		if (id == android.R.id.home) {
			finish();
		} else {
            handled = menuHandler.handleMenuItem(id);
            if (!handled)
                handled = super.onOptionsItemSelected(item);
        }

        return handled;
	}

	@Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Adjusts the items before the superclass sees the menu.
        prepareMenu(menu);
        return super.onPrepareOptionsMenu(menu);
    }

	@Override
	protected void onResume() {
		super.onResume();
		
		// Two-step flag handling: while awaitingSettings is set, a resume with
		// returnedFromSettings also set clears only that flag, and the next resume clears
		// awaitingSettings.
		if(awaitingSettings) {
            if(returnedFromSettings) {
                returnedFromSettings = false;
            } else {
                awaitingSettings = false;
            }
		}

        // Without accessibility the alert bar appears, the switch is disabled and the stored
        // blocker flag is turned off, so the stored state matches what the screen shows.
        if (!PermissionUtil.isAccessibilityEnabled()) {
            permAlertBar.setVisibility(View.VISIBLE);
            gpSwitcher.setEnable(false);
            statusText.setText(R.string.gp_blocker_start_vpn_activity_disabled_desc_primary);
            AntiTheftSettings.setGpBlockerEnabled(false);
        } else {
            permAlertBar.setVisibility(View.GONE);
            // The switch is re-enabled only when the blocker is available; otherwise it keeps its
            // current enabled state.
            if (AntiTheftSettings.isGpBlockerAvailable()) {
                gpSwitcher.setEnable(true);
            }
        }

        // An expired license closes the screen before the version and component checks run.
        if (LicenseUtil.isExpired(this)) {
            finish();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            if (PackageChecker.isVPNComponentsExist(this)) {
                Context ct = getApplicationContext();
                AntiTheftSettings.init(ct);
                // A pending reboot locks the switch both ways, clickable and setCanChange, while
                // applyVpnState changes only setCanChange.
                if (AntiTheftSettings.isRebootRequired()) {
                    rebootLayout.setVisibility(View.VISIBLE);
                    gpSwitcher.setClickable(false);
                    gpSwitcher.setCanChange(false);
                } else {
                    rebootLayout.setVisibility(View.GONE);
                    gpSwitcher.setCanChange(true);
                    gpSwitcher.setClickable(true);
                }
            }
            else
                finish();    
        }
        else {
            // Below API level 14 the screen always closes.
            finish();
        }
	}
}
