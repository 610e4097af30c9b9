/*
 * Server entry from a server list, with helpers that pick its first endpoint and map its auth type
 * to a VPN type.
 */
package com.pelsavio.vpn.dryamato.data;

import android.util.Log;

import java.util.ArrayList;

import org.strongswan.android.data.VpnType;

public class VpnServer {
	private final static String TAG="VpnServer";
	public String location;
	public String  auth_type;
	public String mode;
	public ArrayList end_point;	
	
	public EndPoint getEndpoint() {
		EndPoint endPoint = null;
		// A null or empty list is logged and gives null; otherwise only the first element is used,
		// cast to EndPoint.
		if(end_point == null || end_point.isEmpty()){
			Log.e(TAG, "[getVpnProfile] endPointList is null!");
		}
		else {
			endPoint = (EndPoint)end_point.get(0);
		}
		return endPoint;
	}
	
	public VpnType getVpnType() {
		VpnType vpnType = null;
		String profileVpnType = auth_type;
		// A null or empty auth_type gives null; "ike_v2" in any letter case maps to IKEV2_CERT,
		// and so does every other value after an error log.
		if(profileVpnType != null && !profileVpnType.isEmpty()) {
			if(profileVpnType.equalsIgnoreCase("ike_v2")) {
				vpnType = VpnType.IKEV2_CERT;
			} else {
				Log.e(TAG, "[VpnServer] unhandled vpn type: " + profileVpnType);
				vpnType = VpnType.IKEV2_CERT;
			}
			
		}
		return vpnType;
	}
	
	@Override
	public String toString() {
		String name = null;
		EndPoint ep = this.getEndpoint();
		// Falls back to Object's default text when there is no endpoint; otherwise it returns the
		// endpoint name, which may be null.
		if( ep == null) {
			name = super.toString();
		}
		else{
			name = ep.name;
		}
		
		return name;	
	}
}
