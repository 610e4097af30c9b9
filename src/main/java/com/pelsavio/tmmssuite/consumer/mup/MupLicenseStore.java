package com.pelsavio.tmmssuite.consumer.mup;

import android.text.TextUtils;

import com.tencent.mmkv.MMKV;

import java.util.HashMap;

/**
 * The MUP account and license of this device, kept in the "mup_license" store: the account that
 * the MUP app signed in (Account, AccountID, AccountType, AuthKey, DeviceID) and the license that
 * the Omega GetLicense request returned for it.
 */
public final class MupLicenseStore {
	private static final String[] LICENSE_KEYS = {"Account", "AccountID", "AccountType", "AuthKey", "DeviceID",
			"HiddenSN", "ExpirationDate", "RemainingDays", "NextGetLicenseCountDown", "AutoRenew", "AutoRenewType",
			"PackageType"};

	private MupLicenseStore() {
	}

	private static MMKV store() {
		return MMKV.mmkvWithID("mup_license");
	}

	private static String get(String key) {
		return store().getString(key, "");
	}

	public static synchronized void saveLicense(String accountId, String hiddenSN, String expirationDate,
			String remainingDays, String nextGetLicenseCountDown, String autoRenew, String autoRenewType,
			String packageType) {
		MMKV store = store();
		store.putString("AccountID", accountId);
		store.putString("HiddenSN", hiddenSN);
		store.putString("ExpirationDate", expirationDate);
		store.putString("RemainingDays", remainingDays);
		store.putString("NextGetLicenseCountDown", nextGetLicenseCountDown);
		store.putString("AutoRenew", autoRenew);
		store.putString("AutoRenewType", autoRenewType);
		store.putString("PackageType", packageType);
	}

	/** Everything stored, under the names that the Omega requests send. */
	public static synchronized HashMap<String, String> getLicenseParams() {
		HashMap<String, String> params = new HashMap<>();
		for (String key : LICENSE_KEYS) {
			String value = get(key);
			if (!TextUtils.isEmpty(value)) {
				params.put(key, value);
			}
		}
		return params;
	}

	public static String getAccount() { return get("Account"); }
	public static String getAccountId() { return get("AccountID"); }
	public static String getAuthKey() { return get("AuthKey"); }
	public static String getDeviceId() { return get("DeviceID"); }

	public static AccountType getAccountType() {
		return AccountType.fromCode(get("AccountType"));
	}

	public static MupLicenseStatus getStatus() {
		if (TextUtils.isEmpty(get("HiddenSN")) && TextUtils.isEmpty(get("ExpirationDate"))) {
			return MupLicenseStatus.NONE;
		}
		try {
			return Integer.parseInt(get("RemainingDays").trim()) > 0 ? MupLicenseStatus.ACTIVE : MupLicenseStatus.EXPIRED;
		} catch (NumberFormatException e) {
			return MupLicenseStatus.ACTIVE;
		}
	}
}
