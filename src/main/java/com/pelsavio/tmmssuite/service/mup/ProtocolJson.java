/*
 * Groups the response types of three MUP requests in a holder that cannot be instantiated; each
 * extends ProtocolJsonParser.Response and adds its payload as public fields.
 */
package com.pelsavio.tmmssuite.service.mup;

import com.pelsavio.tmmssuite.service.ProtocolJsonParser;

/** Responses of the MUP (Omega) requests, read by {@link ProtocolJsonParser#parseResponse}. */
public final class ProtocolJson {
	private ProtocolJson() {
	}

	public static class GetLicenseResponse extends ProtocolJsonParser.Response {
		public LicenseInfoItem[] LicenseInfoList;
	}

	public static class SyncCypherInfoResponse extends ProtocolJsonParser.Response {
		public String Password;
		public String SuperKey;
	}

	public static class SyncDeviceInfoResponse extends ProtocolJsonParser.Response {
	}
}
