/*
 * List screen of VPN profiles from YamatoVPNProfileManager. Each row shows the profile's toString
 * text through the simple_list_item_1 layout. Tapping a row saves that row's index and gateway
 * through PreferenceUtils and closes the screen.
 */
package com.pelsavio.vpn.demo.activity;

import android.app.ListActivity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.pelsavio.tmmspersonal.R;
import com.pelsavio.vpn.dryamato.data.YamatoVPNProfile;
import com.pelsavio.vpn.dryamato.data.YamatoVPNProfileManager;
import com.pelsavio.vpn.utils.PreferenceUtils;

public class SelectVpnServerActivity extends ListActivity {
	private static final String TAG = "SelectVpnServerActivity";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.action_required_tips);
		setListAdapter(new ArrayAdapter<YamatoVPNProfile>(this,
				android.R.layout.simple_list_item_1,
				YamatoVPNProfileManager.getVPNProfileList()));
	}
	/**
	 * Stores the selected VPN server and its gateway, then closes the list.
	 */
	@Override
	protected void onListItemClick(ListView list, View view, int position, long id) {
		Log.d(TAG, "[onListItemClick] click position: "+ position);
		// The clicked position indexes vpnList directly, so that list must hold the same order as
		// the one given to the adapter.
		String gatewayName = ((YamatoVPNProfile) YamatoVPNProfileManager.vpnList.get(position)).getGateway();
		PreferenceUtils.setVpnServerKey(getApplicationContext(),position,gatewayName);
		PreferenceUtils.setVpnServer(getApplicationContext(), position);
		finish();
	}
}
