/*
 * Activity that sets one layout when it is created and implements the VPN service and state
 * callback interface. An instance can therefore be passed wherever readiness, error codes and
 * state changes of the VPN services are reported. The callbacks are invoked by that reporting
 * code, not by the activity itself.
 */
package com.pelsavio.vpn.demo.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.widget.Switch;
import android.widget.TextView;

import com.pelsavio.tmmspersonal.R;
import com.pelsavio.vpn.common.IRemoteTmVPNService;
import com.pelsavio.vpn.common.TmVpnServiceStateCallback;
import com.pelsavio.vpn.dryamato.DrYamatoVpnFragment;

import org.strongswan.android.logic.VpnStateService;

/**
 * Suppresses lint's check for APIs newer than the minimum SDK, such as the Switch widget used by
 * the fields below.
 */
@SuppressLint("NewApi")
public class GetAppInfoActivity extends Activity implements TmVpnServiceStateCallback {
	private static final String TAG = "GetAppList";
	private DrYamatoVpnFragment tmFrag;
	
	private Switch swKeepOn;
	private Switch swWifi;
	private Switch swApp;
	private Switch swComp;
	private Switch swAdBlock;
	private TextView txtviewSaving;
	private TextView textviewHybridMode;
	
	private Menu menu;
	
	private void findViews() {
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// The layout must be set before any view lookup, because findViewById searches only the
		// content view that is already inflated.
		setContentView(R.layout.abs__screen_simple);
		findViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Receives the remote VPN service interface once it is bound and usable.
	 */
	@Override
	public void tmVpnServiceReady(IRemoteTmVPNService vpnSvr) {
	}

	/**
	 * Receives an integer error code when the remote VPN service cannot be reached or used.
	 */
	@Override
	public void tmVpnServiceError(int errorCode) {
	}

	@Override
	public void vpnServiceStateChange(int status) {
	}

    /**
     * Receives the state service handle once it can be queried for connection state.
     */
    @Override
	public void vpnServiceStateReady(VpnStateService vpnRemoteSvr) {
	}

}
