package com.pelsavio.tmmssuite.service;

import app.log.Logger2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Iterator;
import java.util.Map;

/**
 * The JSON form of the service protocol. Requests are JSON objects of their parameters. Responses
 * are read into the public fields of the response classes below: a field takes the value under its
 * own name (in any letter case), and a name with "_" reaches into nested objects
 * ("ClientAuthentication_ClientID" is ClientID inside ClientAuthentication). Array fields take
 * arrays of objects; string fields take any value as text.
 */
public final class ProtocolJsonParser {
	private static final String TAG = ServiceConfig.makeLogTag(ProtocolJsonParser.class);

	private ProtocolJsonParser() {
	}

	/** Base of the data classes: prints its fields. */
	public static class JsonData {
		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder(getClass().getSimpleName()).append('{');
			for (Field f : getClass().getFields()) {
				if (Modifier.isStatic(f.getModifiers())) continue;
				try {
					Object v = f.get(this);
					if (v != null && v.getClass().isArray()) {
						StringBuilder items = new StringBuilder("[");
						for (int i = 0; i < Array.getLength(v); i++) {
							if (i > 0) items.append(", ");
							items.append(Array.get(v, i));
						}
						v = items.append(']');
					}
					sb.append(f.getName()).append('=').append(v).append(", ");
				} catch (IllegalAccessException ignored) {
				}
			}
			if (sb.charAt(sb.length() - 1) == ' ') sb.setLength(sb.length() - 2);
			return sb.append('}').toString();
		}
	}

	/** A service response: its result code ("0" is success) and error text. */
	public static class Response extends JsonData {
		public String responseCode;
		public String responseError;
	}

	public static class AdditionalDataResponse extends JsonData {
		public boolean IsTransferable;
		public String UpdatedPID;
		public String UpdatedVID;
		public boolean PremiumService;
	}

	public static class ChangeSuperKeyResponse extends Response {
		public String SuperKey;
	}

	public static class CreateCredentialResponse extends JsonData {
		public String credential_id;
		public String consumer_account_id;
		public String client_token;
	}

	public static class DeviceUnlockResponse extends Response {
	}

	public static class DwmCrossMonitorResponse extends JsonData {
		public long create_time;
		public long modify_time;
	}

	public static class ExtCheckAccountExistResponse extends Response {
		public String IsAccountExist;
	}

	public static class ExtGetTransferLicenseListResponse extends Response {
		public TransferableDeviceInfo[] ExtTiDeviceInfoList;
		public TransferableDeviceInfo[] ExtTMMSDeviceInfoList;
	}

	public static class ExtRegisterWithNewAccountResponse extends Response {
		public String BizType;
		public String ExpireDate;
		public String AutoRenew;
		public String AuthKey;
		public String AccountID;
		public String Account;
		public String Password;
		public String SuperKey;
	}

	public static class ExtTransferLicenseResponse extends Response {
		public String BizType;
		public String ExpireDate;
		public String AutoRenew;
		public String AccountID;
		public String SuperKey;
		public String UpdatedPID;
		public String UpdatedVID;
		public String AuthKey;
	}

	public static class ExtendLicenseByACResponse extends Response {
		public String LicenseStatus;
		public String BizType;
		public String ExpireDate;
		public String AutoRenew;
		public String AuthKey;
		public String AccountID;
		public String Email;
		public boolean IsTransferable;
		public String UpdatedPID;
		public String UpdatedVID;
		public String GracePeriodEndDate;
		public boolean PremiumService;
		public boolean IsOverSeat;
	}

	public static class ExtendLicenseByAKResponse extends Response {
		public String LicenseStatus;
		public String BizType;
		public String ExpireDate;
		public String AutoRenew;
		public String AuthKey;
		public String AccountID;
		public String Email;
		public boolean IsTransferable;
		public String UpdatedPID;
		public String UpdatedVID;
		public String GracePeriodEndDate;
		public boolean PremiumService;
		public boolean IsOverSeat;
	}

	public static class FeatureSetResponse extends Response {
		public boolean FPSA;
		public boolean DTS;
		public boolean SSurf;
		public boolean CTB;
		public boolean LDP;
		public boolean BR;
		public boolean HBT;
		public boolean BTT;
		public String ResourceUrl_RUrl1;
		public String ResourceUrl_RUrl2;
	}

	public static class GKIAPSubscriptionResponse extends Response {
		public String LicenseStatus;
		public String BizType;
		public String ExpireDate;
		public String AutoRenew;
		public String UpdatedPID;
		public String UpdatedVID;
		public boolean PremiumService;
		public String SubscriptionPlanID;
	}

	public static class GenerateAccessTokenResponse extends JsonData {
		public String access_token;
		public String token_secret_key;
	}

	public static class GetActivateCodeInfoResponse extends Response {
		public boolean IsUsed;
		public boolean IsOverSeat;
		public String ActivateCodeAccount;
		public String ActivateCodeType;
		public String ActivateCodeChannel;
	}

	public static class GetAuthKeyByAccessTokenResponse extends Response {
		public String AuthKey;
		public String AccountID;
	}

	public static class GetAuthKeyByCredentialResponse extends Response {
		public String AuthKey;
		public String AccountID;
		public String ConsumerAccountID;
	}

	public static class GetAuthKeyForDeviceTrialResponse extends Response {
		public String AuthKey;
		public String AccountID;
	}

	public static class GetAuthKeyResponse extends Response {
		public String AuthKey;
		public String AccountID;
	}

	public static class GetClientAuthenticationResponse extends Response {
		public String ClientAuthentication_ClientID;
		public String ClientAuthentication_ClientToken;
	}

	public static class GetLicenseResponse extends Response {
		public String SubscriptionPlanID;
		public String AutoRenew;
		public String ExpireDate;
		public String LicenseStatus;
		public String BizType;
		public boolean IsTransferable;
		public String InAppPurchase;
		public String UpdatedAuthKey;
		public String AvailableTMMSLicense;
		public String AvailableTiLicense;
		public String Account;
		public String LatestAK;
		public String Serial;
		public String UpdatedPID;
		public String UpdatedVID;
		public String GracePeriodEndDate;
		public boolean PremiumService;
		public String ActivateCodeType;
		public String DisplayName;
		public String AccountEntitlement;
		public String IsFlexibleLicense;
		public String Channel;
		public String IAPNotificationType;
	}

	public static class GetPopupByDeviceResponse extends Response {
		public boolean NeedPopup;
		public String PopupContent;
		public String PopupName;
	}

	public static class GetProductInfoListResponse extends Response {
		public ProductInfoItem[] ProductInfoList;
	}

	public static class PmacUpgrateResponse extends JsonData {
		public String Notification;
		public String URL;
	}

	public static class RegisterWithExistAccountResponse extends Response {
		public String LicenseStatus;
		public String BizType;
		public String ExpireDate;
		public String AutoRenew;
		public String UpdatedPID;
		public String UpdatedVID;
		public String GracePeriodEndDate;
		public String UpdatedAuthKey;
		public String SuperKey;
		public boolean IsTransferable;
	}

	public static class RegisterWithExistDeviceResponse extends Response {
		public String LicenseStatus;
		public String BizType;
		public String ExpireDate;
		public String UpdatedPID;
		public String UpdatedVID;
		public String GracePeriodEndDate;
		public String SuperKey;
	}

	public static class RegisterWithExistLicenseResponse extends Response {
		public String LicenseStatus;
		public String BizType;
		public String ExpireDate;
		public String AutoRenew;
		public boolean IsTransferable;
		public String SuperKey;
		public String AvailableTMMSLicense;
		public String AvailableTiLicense;
		public String UpdatedAuthKey;
		public String UpdatedPID;
		public String UpdatedVID;
		public String GracePeriodEndDate;
	}

	public static class SetLicenseResponse extends Response {
		public String LicenseStatus;
		public String BizType;
		public String ExpireDate;
		public String AutoRenew;
		public boolean IsTransferable;
		public String UpdatedAuthKey;
		public String UpdatedPID;
		public String UpdatedVID;
		public String GracePeriodEndDate;
		public boolean PremiumService;
		public String SubscriptionPlanID;
	}

	public static class SyncPasswordResponse extends Response {
		public String Password;
	}

	public static class TransferLicenseByAKResponse extends Response {
		public String LicenseStatus;
		public String BizType;
		public String ExpireDate;
		public String AutoRenew;
		public String UpdatedPID;
		public String UpdatedVID;
	}

	public static class UpdateDeviceInfoResponse extends Response {
	}

	public static class UpdateLocationResponse extends Response {
	}

	// ---------------------------------------------------------------- requests

	/** The request body for {@code requestClass}: a JSON object of the parameters. */
	public static String genRequest(Class<?> requestClass, Map<String, ?> params) {
		String body = genJsonObjectFromMap(params).toString();
		Logger2.debug(TAG, "request for " + requestClass.getSimpleName());
		return body;
	}

	public static JSONObject genJsonObjectFromMap(Map<String, ?> params) {
		JSONObject json = new JSONObject();
		if (params == null) return json;
		for (Map.Entry<String, ?> e : params.entrySet()) {
			Object value = e.getValue();
			try {
				if (value instanceof Map) {
					json.put(e.getKey(), genJsonObjectFromMap((Map<String, ?>) value));
				} else {
					json.put(e.getKey(), value == null ? JSONObject.NULL : JSONObject.wrap(value));
				}
			} catch (JSONException ex) {
				Logger2.warn(TAG, "skip request parameter " + e.getKey());
			}
		}
		return json;
	}

	// ---------------------------------------------------------------- responses

	/**
	 * A response of type {@code cls} from a body. A body that wraps the response in one object
	 * ({"GetAuthKeyResponse": {...}}) is unwrapped first.
	 */
	public static <T> T parseResponse(Class<T> cls, String body) throws ResponseDecodingException {
		try {
			JSONObject root = new JSONObject(body);
			if (root.length() == 1 && find(root, "ResponseCode") == null) {
				Object only = root.opt(root.keys().next());
				if (only instanceof JSONObject) root = (JSONObject) only;
			}
			T result = fill(cls.newInstance(), root, true);
			if (result instanceof Response && ((Response) result).responseCode == null) {
				throw new ResponseDecodingException();
			}
			return result;
		} catch (JSONException | ReflectiveOperationException | RuntimeException e) {
			throw new ResponseDecodingException(e);
		}
	}

	/** Fills the fields of {@code target} (or a new {@code cls}) from nested JSON names. */
	public static <T> T fillParameters(Class<T> cls, String body, T target) throws JSONException {
		return fillFrom(cls, body, target, true);
	}

	/** Fills the fields of {@code target} (or a new {@code cls}) from top-level JSON names. */
	public static <T> T fillSimpleParameters(Class<T> cls, String body, T target) throws JSONException {
		return fillFrom(cls, body, target, false);
	}

	private static <T> T fillFrom(Class<T> cls, String body, T target, boolean nested) throws JSONException {
		try {
			return fill(target != null ? target : cls.newInstance(), new JSONObject(body), nested);
		} catch (ReflectiveOperationException e) {
			throw new JSONException("cannot create " + cls.getName() + ": " + e);
		}
	}

	private static <T> T fill(T target, JSONObject json, boolean nested) throws ReflectiveOperationException {
		for (Field f : target.getClass().getFields()) {
			if (Modifier.isStatic(f.getModifiers()) || Modifier.isFinal(f.getModifiers())) continue;
			Object value = find(json, f.getName());
			if (value == null && nested && f.getName().indexOf('_') > 0) {
				value = findPath(json, f.getName().split("_"));
			}
			if (value == null || value == JSONObject.NULL) continue;
			Object converted = convert(f.getType(), value, nested);
			if (converted != null) f.set(target, converted);
		}
		return target;
	}

	private static Object findPath(JSONObject json, String[] path) {
		Object current = json;
		for (String part : path) {
			if (!(current instanceof JSONObject)) return null;
			current = find((JSONObject) current, part);
			if (current == null) return null;
		}
		return current;
	}

	/** The value under {@code name}, matched in any letter case. */
	private static Object find(JSONObject json, String name) {
		if (json.has(name)) return json.opt(name);
		Iterator<String> keys = json.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			if (key.equalsIgnoreCase(name)) return json.opt(key);
		}
		return null;
	}

	private static Object convert(Class<?> type, Object value, boolean nested) throws ReflectiveOperationException {
		String text = String.valueOf(value);
		if (type == String.class) return text;
		if (type == boolean.class || type == Boolean.class) {
			if (value instanceof Boolean) return value;
			return "true".equalsIgnoreCase(text) || "Y".equalsIgnoreCase(text) || "1".equals(text);
		}
		try {
			if (type == int.class || type == Integer.class) return value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(text.trim());
			if (type == long.class || type == Long.class) return value instanceof Number ? ((Number) value).longValue() : Long.parseLong(text.trim());
			if (type == double.class || type == Double.class) return value instanceof Number ? ((Number) value).doubleValue() : Double.parseDouble(text.trim());
		} catch (NumberFormatException e) {
			Logger2.warn(TAG, "not a number: " + text);
			return null;
		}
		if (type.isArray()) {
			JSONArray array = value instanceof JSONArray ? (JSONArray) value : null;
			if (array == null && value instanceof JSONObject) {
				// a list wrapped in an object: {"ProductInfo": [...]}
				JSONObject wrapper = (JSONObject) value;
				Iterator<String> keys = wrapper.keys();
				while (array == null && keys.hasNext()) {
					Object inner = wrapper.opt(keys.next());
					if (inner instanceof JSONArray) array = (JSONArray) inner;
					else if (inner instanceof JSONObject) array = new JSONArray().put(inner);
				}
			}
			if (array == null) return null;
			Class<?> item = type.getComponentType();
			Object result = Array.newInstance(item, array.length());
			for (int i = 0; i < array.length(); i++) {
				Object element = array.opt(i);
				if (element == null || element == JSONObject.NULL) continue;
				Array.set(result, i, convert(item, element, nested));
			}
			return result;
		}
		if (value instanceof JSONObject) {
			return fill(type.newInstance(), (JSONObject) value, nested);
		}
		return null;
	}
}
