/*
 * Starts the VPN service in the background through an explicit intent rather than through the
 * fragment. Clicking builds a Bundle with a command number, a fixed gateway, a certificate
 * password and a VPN name, then hands it to startService.
 */
package com.pelsavio.vpn.demo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.pelsavio.vpn.cloud.service.YamatoCloudVpnService;
import com.pelsavio.vpn.cloud.utils.YamatoVpnTaskImpl;

final class BackgroundStartVpnClickListener implements android.view.View.OnClickListener {
    BackgroundStartVpnClickListener(CloudVpnActivity cloudvpnactivity) {
        activity = cloudvpnactivity;
    }

    public void onClick(View view) {
    	Log.d("YamatoTest", "btnBackgroundStartVPN");
    	Intent backgroundStartVpn = new Intent(activity, YamatoCloudVpnService.class);			
    	Bundle args = new Bundle();		            
    	// command 2: start VPN
    	args.putInt("com.pelsavio.cloud.vpn.command.INTENT", 2);
    	args.putString("KEY_VPN_GATEWAY", "test-gateway.example");
    	// The password is read from a static field at click time, so a later change to that field
    	// affects only later clicks.
    	args.putString("KEY_VPN_CERT_P12_PWD", YamatoVpnTaskImpl.p12Pwd);
    	args.putString("KEY_VPN_NAME", "VPN");            
    	backgroundStartVpn.putExtras(args);            
    	// startService delivers these extras to the service's start command.
    	activity.startService(backgroundStartVpn);
    }

    final CloudVpnActivity activity;
}
