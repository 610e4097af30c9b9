package com.pelsavio.tmmssuite.consumer.mup;

/** State of the license that the MUP server granted this device. */
public enum MupLicenseStatus {
	/** No license has been received yet. */
	NONE,
	/** A license with days remaining. */
	ACTIVE,
	/** A license that has run out. */
	EXPIRED
}
