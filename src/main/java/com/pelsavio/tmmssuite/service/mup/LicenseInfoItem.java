package com.pelsavio.tmmssuite.service.mup;

import com.pelsavio.tmmssuite.service.ProtocolJsonParser;

/** One license of the account, as the MUP GetLicense response lists it. */
public class LicenseInfoItem extends ProtocolJsonParser.JsonData {
	public String PID;
	public String HiddenSN;
	public String ExpirationDate;
	public String RemainingDays;
	public String NextGetLicenseCountDown;
	public String AutoRenew;
	public String AutoRenewType;
	public String PackageType;
}
