/*
 * Keeps the network service's settings in static fields that any code can read without an
 * instance. Every server address is derived from one base URL, so one call to setServerBase
 * rewrites all of them together. A static block fills them from the default base when the class
 * loads. initString later re-derives them from stored preferences and also loads the PMAC client
 * id and the FCM sender id, so code that reads an address before initString runs sees the
 * default-based value.
 */
package com.pelsavio.tmmssuite.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.pelsavio.tmmssuite.tracker.VidTracker;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Settings of the network service: the server addresses that the jobs call, the error codes that
 * they retry, and the start actions of the jobs. The addresses all hang off one server base that
 * {@link #initString} reads from the "service_config" preferences ("server_base"), so a run can
 * point them at a server of its own.
 */
public final class ServiceConfig {
	/**
	 * Used twice: at class load, and in initString as the fallback when the preferences hold no
	 * "server_base".
	 */
	public static final String DEFAULT_SERVER_BASE = "https://service.vendor.example";

	/**
	 * setServerBase keeps this without a trailing slash, so the paths appended to it each start
	 * with '/'. Assigning it directly does not update the addresses derived from it.
	 */
	public static String SERVER_BASE = DEFAULT_SERVER_BASE;
	/**
	 * This field and the others down to PMAC_SERVER have no initializer. The static block below
	 * sets them, and it runs in textual order after the fields above it.
	 */
	public static String HTTP_UNI_URL;
	public static String HTTP_OMEGA_SERVER;
	public static String HTTP_OMEGA_URL;
	public static String URL_OMEGA_PATH;
	public static String HTTP_TELLUS_SERVER;
	public static String HTTP_TMMS_URL;
	public static String HTTP_EMAIL_SERVER;
	public static String HTTP_CYCLOPS_URL;
	public static String HTTPS_CHECK_PHONE_URL;
	public static String HTTPS_FEEDBACK_PHONE_URL;
	public static String HTTPS_GET_LOCATION_URL;
	/** Takes the state and the action. */
	public static String HTTPS_GET_PHONE_PATTERN_URL;
	public static String HTTPS_FBN_TOKEN_URL;
	public static String HTTPS_FBN_REPORT_SMS_URL;
	public static String HTTPS_DRS_TOKEN_URL;
	public static String HTTPS_DRS_REPORT_URL;
	/** Take the product id. */
	public static String HTTPS_DWM_RESOURCE_URL;
	public static String HTTPS_DWM_CROSS_RES_URL;
	public static String HTTPS_PUM_UBM_URL;
	public static String HTTPS_TRACKING_INSTALL_URL;
	public static String PMAC_SERVER;
	/** Takes the host, the VID and the PMAC type. */
	public static String PMAC_URL_FORMAT = "%s/pmac/upgrade?vid=%s&type=%s";
	/**
	 * Stays empty until initString finds a "pmac_cid" preference.
	 */
	public static String PMAC_CID = "";
	/** The FCM sender id, from the Firebase settings of the build (gcm_defaultSenderId). */
	public static String SERVICE_SENDER_ID = "";

	static {
		// Fills every address at class load, so none of them is null even if initString is never
		// called.
		setServerBase(DEFAULT_SERVER_BASE);
	}

	/** Server unreachable (1001) or failed, timed out or answered with an HTTP error (1009): the job waits and runs again. */
	public static final Set<Integer> NORMAL_RECOVERABLE_ERROR_SET = intSet(1001, 1009);
	/**
	 * These hold the same two codes as the set above, each in its own unmodifiable set.
	 */
	public static final Set<Integer> EC_RECOVERABLE_ERROR_SET = intSet(1001, 1009);
	public static final Set<Integer> PMAC_RECOVERABLE_ERROR_SET = intSet(1001, 1009);
	public static final Set<Integer> OMEGA_RECOVERALBE_ERROR_SET = intSet(1001, 1009);

	/** License and activation-code errors that the account screens explain in a dialog. */
	public static final Set<Integer> NEW_IAP_ERROR_CODE_SET = intSet(95000610, 95000612, 95000613,
			95000614, 95000615, 95000616, 95000620, 95000622, 95000623, 95000624, 95000625, 95000626, 95000630);

	/** Registration errors that FCM/C2DM reports, with the codes that the callers get. */
	public static final Map<String, Integer> C2DM_ERROR_MAP;

	static {
		// The keys are the error strings that registration reports. A string not listed here gives
		// null from get, not a code.
		Map<String, Integer> map = new HashMap<>();
		map.put("SERVICE_NOT_AVAILABLE", 93001001);
		map.put("ACCOUNT_MISSING", 93001002);
		map.put("AUTHENTICATION_FAILED", 93001003);
		map.put("TOO_MANY_REGISTRATIONS", 93001004);
		map.put("INVALID_SENDER", 93001005);
		map.put("PHONE_REGISTRATION_ERROR", 93001006);
		// The wrapper makes put or remove throw UnsupportedOperationException, so callers can only
		// read the map.
		C2DM_ERROR_MAP = Collections.unmodifiableMap(map);
	}

	/**
	 * These two actions use the "com.pelsavio.mup" prefix; the rest below use
	 * "com.pelsavio.tmmssuite.start".
	 */
	public static final String JOB_MUP_GET_LICENSE_REQUEST_INTENT = "com.pelsavio.mup.GetLicenseRequest";
	public static final String JOB_MUP_SYNC_DEVICE_INFO_REQUEST_INTENT = "com.pelsavio.mup.SyncDeviceInfoRequest";
	public static final String JOB_CHANGE_SUPER_KEY_REQUEST_INTENT = "com.pelsavio.tmmssuite.start.ChangeSuperKeyRequest";
	public static final String JOB_CHECK_PHONE_REQUEST_INTENT = "com.pelsavio.tmmssuite.start.CheckPhoneRequest";
	public static final String JOB_CREATE_CREDENTIAL_REQUEST_INTENT = "com.pelsavio.tmmssuite.start.CreateCredentialRequest";
	public static final String JOB_DRSREPORT_REQUEST_INTENT = "com.pelsavio.tmmssuite.start.DRSReportRequest";
	public static final String JOB_DRSTOKEN_REQUEST_INTENT = "com.pelsavio.tmmssuite.start.DRSTokenRequest";
	public static final String JOB_DARK_WEB_MONITOR_CROSS_RES_REQUEST_INTENT = "com.pelsavio.tmmssuite.start.DarkWebMonitorCrossResRequest";
	public static final String JOB_DARK_WEB_MONITOR_REQUEST_INTENT = "com.pelsavio.tmmssuite.start.DarkWebMonitorRequest";
	public static final String JOB_DELETE_ACCOUNT_CREDENTIALS_REQUEST_INTENT = "com.pelsavio.tmmssuite.start.DeleteAccountCredentials";
	public static final String JOB_DEVICE_UNLOCK_REQUEST_INTENT = "com.pelsavio.tmmssuite.start.DeviceUnlockRequest";
	public static final String JOB_EXT_CHECK_ACCOUNT_EXIST_REQUEST_INTENT = "com.pelsavio.tmmssuite.start.ExtCheckAccountExistRequest";
	public static final String JOB_EXT_GET_TRANSFER_LICENSE_LIST_REQUEST_INTENT = "com.pelsavio.tmmssuite.start.ExtGetTransferLicenseListRequest";
	public static final String JOB_EXT_REGISTER_WITH_NEW_ACCOUNT_REQUEST_INTENT = "com.pelsavio.tmmssuite.start.ExtRegisterWithNewAccountRequest";
	public static final String JOB_EXT_TRANSFER_LICENSE_REQUEST_INTENT = "com.pelsavio.tmmssuite.start.ExtTransferLicenseRequest";
	public static final String JOB_EXTEND_LICENSE_BY_ACREQUEST_REQUEST_INTENT = "com.pelsavio.tmmssuite.start.ExtendLicenseByACRequest";
	public static final String JOB_EXTEND_LICENSE_BY_AKREQUEST_REQUEST_INTENT = "com.pelsavio.tmmssuite.start.ExtendLicenseByAKRequest";
	public static final String JOB_FEATURE_SET_CONTROL_REQUEST_INTENT = "com.pelsavio.tmmssuite.start.FeatureSetControl";
	public static final String JOB_GKIAPSUBSCRIPTION_REQUEST_INTENT = "com.pelsavio.tmmssuite.start.GKIAPSubscriptionRequest";
	public static final String JOB_GENERATE_ACCESS_TOKEN_REQUEST_INTENT = "com.pelsavio.tmmssuite.start.GenerateAccessTokenRequest";
	public static final String JOB_GET_ACTIVATE_CODE_INFO_REQUEST_INTENT = "com.pelsavio.tmmssuite.start.GetActivateCodeInfoRequest";
	public static final String JOB_GET_AUTH_KEY_REQUEST_INTENT = "com.pelsavio.tmmssuite.start.GetAuthKeyRequest";
	public static final String JOB_GET_CLIENT_AUTHENTICATION_REQUEST_INTENT = "com.pelsavio.tmmssuite.start.GetClientAuthenticationRequest";
	public static final String JOB_GET_FMA_ACCESS_TOKEN_REQUEST_INTENT = "com.pelsavio.tmmssuite.start.GetFmaAccessTokenRequest";
	public static final String JOB_GET_LICENSE_REQUEST_INTENT = "com.pelsavio.tmmssuite.start.GetLicenseRequest";
	public static final String JOB_GET_PHONE_PATTERN_INFO_REQUEST_INTENT = "com.pelsavio.tmmssuite.start.GetPhonePatternInfoRequest";
	public static final String JOB_GET_POPUP_BY_DEVICE_REQUEST_INTENT = "com.pelsavio.tmmssuite.start.GetPopupByDeviceRequest";
	public static final String JOB_GET_PRODUCT_INFO_LIST_REQUEST_INTENT = "com.pelsavio.tmmssuite.start.GetProductInfoListRequest";
	public static final String JOB_GET_YELLOW_BOOK_INFO_REQUEST_INTENT = "com.pelsavio.tmmssuite.start.GetYellowBookInfoRequest";
	public static final String JOB_PUMREPORT_REQUEST_INTENT = "com.pelsavio.tmmssuite.start.PUMReportRequest";
	public static final String JOB_PMAC_FEEDBACK_REQUEST_INTENT = "com.pelsavio.tmmssuite.start.PmacFeedback";
	public static final String JOB_PMAC_UPGRADE_REQUEST_INTENT = "com.pelsavio.tmmssuite.start.PmacUpgrade";
	public static final String JOB_QUERY_ACCOUNT_INFO_REQUEST_INTENT = "com.pelsavio.tmmssuite.start.QueryAccountInfo";
	public static final String JOB_QUERY_CREDENTIAL_WITH_CLIENT_TOKEN_REQUEST_INTENT = "com.pelsavio.tmmssuite.start.QueryCredentialWithClientToken";
	public static final String JOB_REGISTER_WITH_EXIST_ACCOUNT_REQUEST_INTENT = "com.pelsavio.tmmssuite.start.RegisterWithExistAccountRequest";
	public static final String JOB_REGISTER_WITH_EXIST_DEVICE_REQUEST_INTENT = "com.pelsavio.tmmssuite.start.RegisterWithExistDeviceRequest";
	public static final String JOB_REGISTER_WITH_EXIST_DEVICE_REQUEST_FOR_SIGN_OUT_REQUEST_INTENT = "com.pelsavio.tmmssuite.start.RegisterWithExistDeviceRequestForSignOut";
	public static final String JOB_REGISTER_WITH_EXIST_LICENSE_REQUEST_INTENT = "com.pelsavio.tmmssuite.start.RegisterWithExistLicenseRequest";
	public static final String JOB_REPORT_PHONE_REQUEST_INTENT = "com.pelsavio.tmmssuite.start.ReportPhoneRequest";
	public static final String JOB_REPORT_SMS_REQUEST_INTENT = "com.pelsavio.tmmssuite.start.ReportSmsRequest";
	public static final String JOB_SET_CREDENTIAL_BY_APPLICATION_ID_REQUEST_INTENT = "com.pelsavio.tmmssuite.start.SetCredentialByApplicationID";
	public static final String JOB_SET_LICENSE_REQUEST_INTENT = "com.pelsavio.tmmssuite.start.SetLicenseRequest";
	public static final String JOB_SYNC_PASSWORD_REQUEST_INTENT = "com.pelsavio.tmmssuite.start.SyncPasswordRequest";
	public static final String JOB_TELEMETRY_COLLECTION_REQUEST_INTENT = "com.pelsavio.tmmssuite.start.TelemetryCollectionRequest";
	public static final String JOB_TELEMETRY_FEATURE_LOG_REQUEST_INTENT = "com.pelsavio.tmmssuite.start.TelemetryFeatureLogRequest";
	public static final String JOB_TRACKING_INSTALL_REQUEST_INTENT = "com.pelsavio.tmmssuite.start.TrackingInstallRequest";
	public static final String JOB_TRANSFER_LICENSE_BY_AKREQUEST_REQUEST_INTENT = "com.pelsavio.tmmssuite.start.TransferLicenseByAKRequest";
	public static final String JOB_UPDATE_DEVICE_INFO_REQUEST_INTENT = "com.pelsavio.tmmssuite.start.UpdateDeviceInfoRequest";
	public static final String JOB_UPDATE_LOCATION_REQUEST_INTENT = "com.pelsavio.tmmssuite.start.UpdateLocationRequest";

	/** Job types of which only one may be stored at a time. */
	public static final Set<String> SINGLE_JOB_SET = new HashSet<>(Arrays.asList(
			JOB_GET_LICENSE_REQUEST_INTENT, "com.pelsavio.tmmssuite.start.C2DMRegistrationJob",
			JOB_UPDATE_DEVICE_INFO_REQUEST_INTENT, JOB_FEATURE_SET_CONTROL_REQUEST_INTENT));

	/** Jobs that the hourly request limit never stops: sign-in, registration and reports. */
	public static final Set<String> NO_TRAFFIC_LIMIT_ACTION_SET = new HashSet<>(Arrays.asList(
			JOB_GET_AUTH_KEY_REQUEST_INTENT,
			JOB_GENERATE_ACCESS_TOKEN_REQUEST_INTENT, "com.pelsavio.tmmssuite.start.C2DMRegistrationJob",
			JOB_REGISTER_WITH_EXIST_ACCOUNT_REQUEST_INTENT, JOB_DEVICE_UNLOCK_REQUEST_INTENT));

	/**
	 * Everything here is static, so the private constructor keeps the class from being
	 * instantiated.
	 */
	private ServiceConfig() {
	}

	/**
	 * Copies the varargs into a HashSet, so any repeated code is kept once. The unmodifiable
	 * wrapper rejects later changes.
	 */
	private static Set<Integer> intSet(Integer... codes) {
		return Collections.unmodifiableSet(new HashSet<>(Arrays.asList(codes)));
	}

	/**
	 * makeLogTag(ServiceConfig.class) gives "TMMS.ServiceConfig". Only the simple name is used, so
	 * classes with the same name in different packages share a tag.
	 */
	public static String makeLogTag(Class<?> cls) {
		return "TMMS." + cls.getSimpleName();
	}

	/**
	 * base must be non-null, because endsWith would throw on null.
	 */
	private static void setServerBase(String base) {
		SERVER_BASE = base.endsWith("/") ? base.substring(0, base.length() - 1) : base;
		HTTP_UNI_URL = SERVER_BASE + "/uni/";
		HTTP_OMEGA_SERVER = SERVER_BASE + "/omega";
		HTTP_OMEGA_URL = HTTP_OMEGA_SERVER + "/api/";
		URL_OMEGA_PATH = HTTP_OMEGA_SERVER + "/";
		HTTP_TELLUS_SERVER = SERVER_BASE + "/tellus";
		HTTP_TMMS_URL = SERVER_BASE + "/tmms/UpdateLocation";
		HTTP_EMAIL_SERVER = SERVER_BASE + "/tmms/SendEmail";
		HTTP_CYCLOPS_URL = SERVER_BASE + "/cyclops/";
		HTTPS_CHECK_PHONE_URL = SERVER_BASE + "/fbn/CheckPhone";
		HTTPS_FEEDBACK_PHONE_URL = SERVER_BASE + "/fbn/FeedbackPhone";
		HTTPS_GET_LOCATION_URL = SERVER_BASE + "/fbn/GetLocation";
		// This is a format pattern rather than a ready URL. Callers fill the two %s with the state
		// and the action through String.format.
		HTTPS_GET_PHONE_PATTERN_URL = SERVER_BASE + "/fbn/GetPhonePattern?state=%s&action=%s";
		HTTPS_FBN_TOKEN_URL = SERVER_BASE + "/fbn/token";
		HTTPS_FBN_REPORT_SMS_URL = SERVER_BASE + "/fbn/ReportSms";
		HTTPS_DRS_TOKEN_URL = SERVER_BASE + "/drs/token";
		HTTPS_DRS_REPORT_URL = SERVER_BASE + "/drs/report";
		HTTPS_DWM_RESOURCE_URL = SERVER_BASE + "/dwm/%s/resource";
		HTTPS_DWM_CROSS_RES_URL = SERVER_BASE + "/dwm/%s/cross_resource";
		HTTPS_PUM_UBM_URL = SERVER_BASE + "/pum/ubm";
		HTTPS_TRACKING_INSTALL_URL = SERVER_BASE + "/tracking/install";
		// Unlike HTTP_OMEGA_SERVER and HTTP_TELLUS_SERVER, this server address ends with '/'.
		PMAC_SERVER = SERVER_BASE + "/pmac/";
	}

	/**
	 * Reads the settings of this installation: the server base ("server_base"), the PMAC client id
	 * ("pmac_cid") and the FCM sender id (the build's gcm_defaultSenderId string).
	 */
	public static synchronized void initString(Context context) {
		// A null context makes the call a no-op, so all addresses and ids keep their current
		// values.
		if (context == null) {
			return;
		}
		// These settings are read from the app-private "service_config" preferences file.
		SharedPreferences prefs = context.getSharedPreferences("service_config", Context.MODE_PRIVATE);
		// A missing "server_base" key resets the addresses to the default base, not to whatever
		// base was set before. Each call re-derives every address, and synchronized keeps two
		// concurrent calls from interleaving those writes.
		setServerBase(prefs.getString("server_base", DEFAULT_SERVER_BASE));
		// A missing "pmac_cid" key keeps the current value instead of clearing it.
		PMAC_CID = prefs.getString("pmac_cid", PMAC_CID);
		// The resource is looked up by name at run time, and getIdentifier returns 0 when the
		// build has no such string.
		int senderRes = context.getResources().getIdentifier("gcm_defaultSenderId", "string", context.getPackageName());
		// With no sender-id resource, SERVICE_SENDER_ID keeps its current value, which is empty
		// unless an earlier call set it.
		if (senderRes != 0) {
			SERVICE_SENDER_ID = context.getString(senderRes);
		}
	}

	/** The VID that the server last gave this installation. */
	public static String getVID(Context context) {
		// The VID is read from VidTracker, not from the context passed in.
		String vid = VidTracker.getVid();
		// TextUtils.isEmpty is true for both null and "", so callers always get a non-null string,
		// empty when no VID is known.
		return TextUtils.isEmpty(vid) ? "" : vid;
	}
}
