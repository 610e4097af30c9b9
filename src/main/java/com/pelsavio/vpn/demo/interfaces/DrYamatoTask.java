/*
 * Declares one operation that downloads certificates for a YamatoVPNProfile, given a Context and a
 * Handler.
 */
package com.pelsavio.vpn.demo.interfaces;

import android.content.Context;
import android.os.Handler;

import com.pelsavio.vpn.dryamato.data.YamatoVPNProfile;

public interface DrYamatoTask {
	void downloadCerts(Context context, Handler mHandler, YamatoVPNProfile vpnProfile);
}
