/*
 * Static registry of the built-in VPN profiles, filled once when the class is first loaded. The
 * static block creates seven profiles. Each gets its own certificate server address, the shared
 * page-speed address, a gateway and a name set to that gateway. Each one is added both to vpnList
 * in creation order and to vpnProfileMap under its gateway. Lookups by gateway go through the map,
 * and the full list is returned as is.
 */
package com.pelsavio.vpn.dryamato.data;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class YamatoVPNProfileManager {
		/**
		 * Holds the profiles in creation order: dev, alpha, beta, gw, h-alpha, h-beta, h-gw.
		 */
		public static ArrayList vpnList = new ArrayList();
		public static ArrayList vpnProfileArrayList = new ArrayList();
		/**
		 * Keyed by gateway string; a duplicate gateway would replace the earlier map entry while
		 * both profiles stayed in vpnList, so gateways must stay unique.
		 */
		public static HashMap vpnProfileMap = new HashMap();
		public static String currentGateWay;
		
		static {
			
			YamatoVPNProfile devProfile = new YamatoVPNProfile();
			devProfile.certServerURL = "https://h-alpha-cert.cloud-gateway.example";	
			devProfile.pagespeedServerURL = ServerConfigConstants.PAGE_SPEED_ADMIN;
			devProfile.setGateway("dev.cloud-gateway.example");
			// The name is copied from the gateway, and every built-in profile repeats this step,
			// so name and gateway match for each of them.
			devProfile.setName(devProfile.getGateway());
			vpnList.add(devProfile);
			// The key is read back through getGateway after setGateway, so a lookup must pass
			// exactly the same string.
			vpnProfileMap.put(devProfile.getGateway(), devProfile);
			
			YamatoVPNProfile alphaProfile = new YamatoVPNProfile();
			alphaProfile.certServerURL = "https://alpha-cert.cloud-gateway.example";
			alphaProfile.pagespeedServerURL= ServerConfigConstants.PAGE_SPEED_ADMIN;
			alphaProfile.setGateway("alpha.cloud-gateway.example");
			alphaProfile.setName(alphaProfile.getGateway());
			vpnList.add(alphaProfile);
			vpnProfileMap.put(alphaProfile.getGateway(), alphaProfile);
			
			
			YamatoVPNProfile betaProfile = new YamatoVPNProfile();
			betaProfile.certServerURL = "https://beta-cert.cloud-gateway.example";
			betaProfile.pagespeedServerURL= ServerConfigConstants.PAGE_SPEED_ADMIN;
			betaProfile.setGateway("beta.cloud-gateway.example");
			betaProfile.setName(betaProfile.getGateway());
			vpnList.add(betaProfile);
			vpnProfileMap.put(betaProfile.getGateway(), betaProfile);
			
			
			YamatoVPNProfile gwProfile = new YamatoVPNProfile();
			gwProfile.certServerURL = "https://cert.cloud-gateway.example";
			gwProfile.pagespeedServerURL= ServerConfigConstants.PAGE_SPEED_ADMIN;
			gwProfile.setGateway("gw.cloud-gateway.example");
			gwProfile.setName(gwProfile.getGateway());
			vpnList.add(gwProfile);
			vpnProfileMap.put(gwProfile.getGateway(), gwProfile);
			
			
			YamatoVPNProfile hAlphaProfile = new YamatoVPNProfile();
			hAlphaProfile.certServerURL = "https://h-alpha-cert.cloud-gateway.example";
			hAlphaProfile.pagespeedServerURL= ServerConfigConstants.PAGE_SPEED_ADMIN;
			hAlphaProfile.setGateway("h-alpha.cloud-gateway.example");
			hAlphaProfile.setName(hAlphaProfile.getGateway());
			vpnList.add(hAlphaProfile);
			vpnProfileMap.put(hAlphaProfile.getGateway(), hAlphaProfile);
			
			YamatoVPNProfile hBetaProfile = new YamatoVPNProfile();
			hBetaProfile.certServerURL = "https://h-beta-cert.cloud-gateway.example";
			hBetaProfile.pagespeedServerURL= ServerConfigConstants.PAGE_SPEED_ADMIN;
			hBetaProfile.setGateway("h-beta.cloud-gateway.example");
			hBetaProfile.setName(hBetaProfile.getGateway());
			vpnList.add(hBetaProfile);
			vpnProfileMap.put(hBetaProfile.getGateway(), hBetaProfile);
			
			
			YamatoVPNProfile hGwProfile = new YamatoVPNProfile();
			hGwProfile.certServerURL = "https://h-cert.cloud-gateway.example";
			hGwProfile.pagespeedServerURL= ServerConfigConstants.PAGE_SPEED_ADMIN;
			hGwProfile.setGateway("h-gw.cloud-gateway.example");
			hGwProfile.setName(hGwProfile.getGateway());
			vpnList.add(hGwProfile);
			vpnProfileMap.put(hGwProfile.getGateway(), hGwProfile);
		}
		
		/**
		 * Returns null for a gateway that is not registered; the match on the String key is exact
		 * and case-sensitive.
		 */
		public static YamatoVPNProfile getVPNProfile(String gateway) {
			
			return (YamatoVPNProfile)vpnProfileMap.get(gateway);
		}
		
		/**
		 * Logs each gateway, then returns the static list itself rather than a copy, so changes
		 * made by a caller affect every later reader; an element that is not a profile would make
		 * the cast throw.
		 */
		public static ArrayList getVPNProfileList() {
			Iterator i = vpnList.iterator();
			while(i.hasNext()) {
				YamatoVPNProfile gw = (YamatoVPNProfile)i.next();
				Log.d("DEBUG", "gateway:" + gw.getGateway());
			}
			return vpnList;
		}
}
