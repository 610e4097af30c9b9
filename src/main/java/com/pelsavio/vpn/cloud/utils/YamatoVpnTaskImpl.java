/*
 * Fetches VPN client credentials for a gateway through a chain of Volley requests and reports the
 * outcome to a caller's Handler. downloadCerts stores the context, handler, gateway and a fresh
 * request queue in fields that every later step reads. In account mode it first posts for a token,
 * then always posts for a certificate key, then fetches a JSON bundle whose CA cert, client key,
 * client cert and PKCS#12 file are stored through YamatoCertManager. In device mode the profile's
 * own token starts the chain at the key step. Each step either starts the next request or ends the
 * chain through sendBackResult, which turns the result into a Handler message and, for failures,
 * an error code.
 */
package com.pelsavio.vpn.cloud.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.pelsavio.vpn.demo.interfaces.DrYamatoTask;
import com.pelsavio.vpn.dryamato.data.RequestCertKeyParams;
import com.pelsavio.vpn.dryamato.data.RequestTokenParams;
import com.pelsavio.vpn.dryamato.data.YamatoVPNProfile;
import com.pelsavio.vpn.dryamato.helper.DeviceEmailFetcher;
import com.pelsavio.vpn.dryamato.helper.VpnErrorHandler;
import com.pelsavio.vpn.utils.PreferenceUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Implements DrYamatoTask; one call to downloadCerts drives one download chain, and the instance
 * fields it sets are reused by every callback in that chain.
 */
public class YamatoVpnTaskImpl implements DrYamatoTask {

	private static final String TAG = "YamatoVPNTask";

	/**
	 * Static, so the token from the most recent token step is shared by all instances and is sent
	 * as the obj of every result message, including device-mode results.
	 */
	public static String deviceToken=null;
	/**
	 * Static; holds the "CertificateCode" from the last key response and is also written to
	 * preferences and the credential file.
	 */
	public static String p12Pwd = null;

	RequestQueue mQueue;
	Context ctx = null;
    String gateWay;
	private Handler mainHandler = null;
	private VpnErrorHandler vpnErrorHandler;

	/**
	 * Pairs a product type with the signature string sent as the "signature" form field of the
	 * token request.
	 */
	static class ProductHandler {

		public String signature;

		public int productType;
	}

	public enum RESULT_CODE {
		OK,
		CERT_FAIL,
		KEY_FAIL,
		TOKEN_FAIL,
		SERVER_API_OK,
		SERVER_API_FAIL,
	}

	/**
	 * Keyed by the autoboxed productType, so only the integers 1 through 8 find an entry.
	 */
	private static HashMap productMappingList = new HashMap();
	static {
         ProductHandler tmp = null;
		 tmp = new ProductHandler();
		 tmp.productType = 1;
		 tmp.signature = "31006a41706f4c4d72684f45633d003100756241457237452b4c7230546a4e756e416f4a6a483363562f6746436a5774784e7841743668664c3937553d";
		 productMappingList.put(tmp.productType, tmp);

		 tmp = new ProductHandler();
		 tmp.productType = 2;
		 tmp.signature = "31006a4a4b3438672f385764493d0032006f32527a696d6c4f58334b54505566377478786d3444493041756a6c466f4f2f706347587a746a466238493d";
		 productMappingList.put(tmp.productType, tmp);

		 tmp = new ProductHandler();
		 tmp.productType = 3;
		 tmp.signature = "310059747478616f454200330071756a4c4369504c394a7671574b4b4a312b6852632f494673354d666152734e785243585858494b7852413d";
		 productMappingList.put(tmp.productType, tmp);

		 tmp = new ProductHandler();
		 tmp.productType = 4;
		 tmp.signature = "31005930446f7a3768620034006554437175557a754e343132352f634548433061507a4d56484f6d6f797950705a4647626e4b4d454161633d";
		 productMappingList.put(tmp.productType, tmp);

		 tmp = new ProductHandler();
		 tmp.productType = 5;
		 tmp.signature = "3100366f4b6d6e42754a0035003874736145394b53626d5a33336f79414a6453573053526c4874695841734b53367a73766c496b335971593d";
		 productMappingList.put(tmp.productType, tmp);

		 tmp = new ProductHandler();
		 tmp.productType = 6;
		 tmp.signature = "31004152757269337772003600526a473248327968765433304b596541752f6d755939504f782b6e5359454d4a3747655a51694a2b4662553d";
		 productMappingList.put(tmp.productType, tmp);

		 tmp = new ProductHandler();
		 tmp.productType = 7;
		 tmp.signature = "310063374478707064430037006155455a59767435702b337864684249793270523949384d4939583333316d396c6d6f46575542556453673d";
		 productMappingList.put(tmp.productType, tmp);

		tmp = new ProductHandler();
		tmp.productType = 8;
		tmp.signature = "3100306f706d7a796d7900380078475043444635504b61304a6c314c7764673264593631634a4248374b57626c57584f6364536636574f4d3d";
		productMappingList.put(tmp.productType, tmp);
	}

	/**
	 * Builds a key-only trace such as "token&deviceId&osType&productType&", with a trailing
	 * separator.
	 */
	final void debugParams(Map<String, String> param) {
		Iterator  iterator = param.entrySet().iterator();
		StringBuilder sb = new StringBuilder();
		while(iterator.hasNext()) {
			Map.Entry<String,String> mapentry = (Map.Entry<String,String>)iterator.next();
			// only parameter names are logged, values may hold the token
			sb.append(mapentry.getKey()+"&");
		}
		Log.d(TAG, "params ==> "+sb.toString());
	}

	/**
	 * Second step of the chain: posts the token, device id and product type, then always hands
	 * whatever key was parsed to doDownloadCertificate.
	 */
	final void doDownloadCertKey(final RequestCertKeyParams params) {
		Log.d(TAG, "doDownloadCertKey URL: " + YamatoCertManager.getCurrentUseVpnDomain(gateWay) + "/1.0/certificate");

		StringRequest mStringRequest = new StringRequest(Request.Method.POST, YamatoCertManager.getCurrentUseVpnDomain(gateWay) + "/1.0/certificate", new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Log.d(TAG, "doDownloadKey response length:" + (response == null ? 0 : response.length()));
				// Stays null when the response is null or parsing throws, and the next request is
				// still issued with it.
				String certificateKey = null;
				if (response != null) {
					JSONObject json = null;
					try {
						json = new JSONObject(response);
						JSONObject resp = json.getJSONObject("Response");
						certificateKey = resp.getString("CertificateKey");
						p12Pwd = resp.getString("CertificateCode");

						//save the cert pwd for p12 file
						if(!YamatoCertManager.isCertFileExist(ctx, gateWay, YamatoCertManager.CERT_TYPE.CERT_CRENDENTIAL)) {
							YamatoCertManager.saveFile(ctx, ctx.getPackageName(), gateWay+":"+p12Pwd, YamatoCertManager.CERT_TYPE.CERT_CRENDENTIAL, gateWay);
						}
						if(p12Pwd!=null)
							PreferenceUtils.setCertPwd(ctx, p12Pwd);

						if(gateWay!=null)
							PreferenceUtils.setCurrentVPNGateway(ctx, gateWay);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				Log.d(TAG, "certKey:" + certificateKey);
				doDownloadCertificate(certificateKey);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				if(volleyError != null && volleyError.networkResponse != null){
					Log.e(TAG, "doDownloadCertKey ERROR:" + volleyError.getMessage()
							+" err: "+volleyError.networkResponse.statusCode);
				}
				try {
					if(volleyError.networkResponse != null) {
						Log.e(TAG, "doDownloadCertKey ERROR MSG:" + new String(volleyError.networkResponse.data, "UTF-8"));
						Log.d(TAG, "doDownloadCertKey detail error message :" + new String(volleyError.networkResponse.data));
					} else {
						Log.e(TAG, "networkResponse is null");
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch( Exception e) {
					e.printStackTrace();
				}
				volleyError.printStackTrace();
				// Any HTTP or network failure on this step ends the chain with message code 2.
				sendBackResult(RESULT_CODE.KEY_FAIL);
			}
		}) {
			@Override
			public Map getHeaders() {
				Map<String, String> headers = new HashMap<String, String>();
				// Volley encodes the map from getParams as the POST body, so the header matches
				// that form encoding.
				headers.put("Content-Type","application/x-www-form-urlencoded");
				return headers;
			}

			@Override
			protected Map<String, String> getParams() {
				Log.e(TAG, "getParams token present:" + (params.token != null));
				Map<String, String> map = new HashMap<String, String>();
				try {
					map.put("token", params.token);
					map.put("deviceId", params.deviceId);
					// The OS type is fixed at "4" here; the osType and accountId set on params by
					// downloadCerts are not sent.
					map.put("osType", "4");
					map.put("productType", params.productType);
				} catch(Exception e) {
					e.printStackTrace();
					Log.e(TAG, "doDownloadCertKey ERROR MSG:"+e.toString());
				}
				debugParams(map);
				return map;
			}
		};
		mQueue.add(mStringRequest);
	}

	/**
	 * Final step: fetches "<domain>/certs/<certKey>.json" and stores its four entries, each only
	 * if no file of that type exists yet.
	 */
	final void doDownloadCertificate(String certKey) {
		Log.d(TAG, "doDownloadCertificate [certKey:" + certKey + "]");
		Log.d(TAG, "cert URI:" + YamatoCertManager.getCurrentUseVpnDomain(gateWay) + "/certs/" + certKey + ".json");
		StringRequest mStringRequest = new StringRequest(Request.Method.GET, YamatoCertManager.getCurrentUseVpnDomain(gateWay) + "/certs/" + certKey + ".json", new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Log.d(TAG, "doDownloadCertificate response length:" + (response == null ? 0 : response.length()));
				if (response != null) {
					JSONObject jsonObject = null;
					try {
						jsonObject = new JSONObject(response);

						String CA_CERT = jsonObject.getString("CACert");
						// Entries are read in the order CA cert, client key, client cert, p12; a
						// missing field throws JSONException, so later files are skipped while
						// earlier ones stay saved, and OK is still sent.
						if(!YamatoCertManager.isCertFileExist(ctx, YamatoCertManager.CERT_TYPE.CA_CERT))
							YamatoCertManager.saveYamatoFile(ctx, CA_CERT, YamatoCertManager.CERT_TYPE.CA_CERT);

						String CLIENT_KEY = jsonObject.getString("ClientKey");
						if(!YamatoCertManager.isCertFileExist(ctx, YamatoCertManager.CERT_TYPE.CLIENT_KEY))
							YamatoCertManager.saveYamatoFile(ctx, CLIENT_KEY, YamatoCertManager.CERT_TYPE.CLIENT_KEY);

						String CLIENT_CERT = jsonObject.getString("ClientCert");
						if(!YamatoCertManager.isCertFileExist(ctx, YamatoCertManager.CERT_TYPE.CLIENT_CERT))
							YamatoCertManager.saveYamatoFile(ctx, CLIENT_CERT, YamatoCertManager.CERT_TYPE.CLIENT_CERT);

						String P12_FILE_CONTENT = jsonObject.getString("p12");
						if(!YamatoCertManager.isCertFileExist(ctx, YamatoCertManager.CERT_TYPE.P12_FILE)) {
							byte[] p12 = null;
							try {
								// The p12 field is Base64 text; it is decoded to raw bytes before
								// saving, unlike the three PEM-style string entries.
								p12 = Base64.decode(P12_FILE_CONTENT.getBytes("UTF-8"), Base64.DEFAULT);
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
							YamatoCertManager.saveYamatoFile(ctx, p12, YamatoCertManager.CERT_TYPE.P12_FILE);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				try {
					// Pauses the thread delivering this response for one second before reporting
					// OK.
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				sendBackResult(RESULT_CODE.OK);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				try {
					Log.e(TAG, "doDownloadCertificate error" + volleyError.getMessage());
					if(volleyError.networkResponse != null) {
						Log.d(TAG, "doDownloadCertificate detail error message :" + new String(volleyError.networkResponse.data));
					} else {
						Log.e(TAG, "networkResponse is null");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Failure here ends the chain with message code 3.
				sendBackResult(RESULT_CODE.CERT_FAIL);
			}
		});
		mQueue.add(mStringRequest);
	}

	/**
	 * First step in account mode: posts the identity, timestamp and product signature and, on a
	 * non-null response, starts doDownloadCertKey with the returned token.
	 */
	private void doDownloadToken(final RequestTokenParams params) {
		Log.d(TAG, "CERT TOKEN URL: " + YamatoCertManager.getCurrentUseVpnDomain(gateWay) + "/1.0/token");
		StringRequest mStringRequest = new StringRequest(Request.Method.POST, YamatoCertManager.getCurrentUseVpnDomain(gateWay) + "/1.0/token", new Response.Listener < String > () {
			@Override
			public void onResponse(String response) {
				Log.d(TAG, "doDownloadToken response length:" + (response == null ? 0 : response.length()));
				if (response != null) {
					JSONObject jsonObject = null;
					String tk = null;
					try {
						jsonObject = new JSONObject(response);
						JSONObject resp  = jsonObject.getJSONObject("Response");
						tk = resp.getString("Token");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					Log.d(TAG, "Token received: " + (tk != null));
				    // Set even when parsing failed, in which case null overwrites any earlier
				    // token.
				    deviceToken = tk;

					// Carries over product type and device id from the token request so both
					// requests identify the same device; when the response is null, no key request
					// and no result message follow.
					RequestCertKeyParams param = new RequestCertKeyParams(); 
					param.token = tk;
					param.productType = params.productType;
					param.deviceId = params.deviceId;
					doDownloadCertKey(param);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				try {
					Log.e(TAG, "doDownloadToken response:" + volleyError.getMessage()+", "+volleyError.toString());
					if(volleyError.networkResponse != null) {
						Log.d(TAG, "doDownloadToken detail error message :" + new String(volleyError.networkResponse.data));
					} else {
						Log.e(TAG, "networkResponse is null");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Failure here ends the chain with message code 1.
				sendBackResult(RESULT_CODE.TOKEN_FAIL);
			}
		}) {
			@Override
			public Map < String, String > getHeaders() {
				Map < String, String > headers = new HashMap < String, String > ();
				headers.put("Content-Type", "application/x-www-form-urlencoded");
				return headers;
			}

			@Override
			protected Map<String, String> getParams() {
				// Logs the system ANDROID_ID, which can differ from params.deviceId when the
				// profile supplied its own id.
				Log.e(TAG, "getParams  deviceId:"+getDeviceID(ctx));
				Map<String, String> map = new HashMap<>();
				try {
					map.put("deviceId", params.deviceId);
					map.put("productType", params.productType);
					map.put("accountId", params.accountId);
					map.put("timezone", params.timezone);
					map.put("timestamp", params.timestamp);
					map.put("signature", params.signature);
				}catch (Exception e) {
					e.printStackTrace();
				}
				debugParams(map);
				return map;
			}
		};
		mQueue.add(mStringRequest);
	}

    /**
     * Returns Settings.Secure.ANDROID_ID unchanged; it is used only when the profile has no device
     * id.
     */
    public static String getDeviceID(Context context) {
		String deviceId = null;
		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		deviceId = androidId;
		Log.d(TAG, "deviceId:"+deviceId);
		return deviceId;
	}

	/**
	 * Maps a result to the Handler's msg.what: TOKEN_FAIL 1, KEY_FAIL 2, CERT_FAIL 3, and 0 for
	 * every other code, including OK. Only those three failures also report a numeric code through
	 * vpnErrorHandler.
	 */
	final void sendBackResult(RESULT_CODE rsp) {
		int msgCode = 0;
		switch(rsp) {
			case TOKEN_FAIL:
				msgCode = 1;
				vpnErrorHandler.sendError(553648134);
				break;
			case KEY_FAIL:
				msgCode = 2;
				vpnErrorHandler.sendError(553648135);
				break;
			case CERT_FAIL:
				msgCode = 3;
				vpnErrorHandler.sendError(553648136);
				break;
		}

		Log.d(TAG, " msg.what:" + rsp);

		// With no handler, the result is only logged and sent to vpnErrorHandler.
		if(mainHandler != null) {
			Message msg = mainHandler.obtainMessage();
			msg.what = msgCode;
			msg.obj = deviceToken;
			mainHandler.sendMessage(msg);
		}

	}

	@Override
	public void downloadCerts(Context context, Handler handler, YamatoVPNProfile vpnPro) {
		try {
			gateWay = vpnPro.getGateway();
			ctx = context;
			mainHandler = handler;

			// A new queue per call means each download chain has its own queue.
			mQueue = Volley.newRequestQueue(context);

			vpnErrorHandler = VpnErrorHandler.getInstance(context);
			String deviceId = null;
			String account = null;

			// Profile values win; the system id and the device email are only fallbacks for null
			// fields.
			if(vpnPro.deviceId == null)
				deviceId = getDeviceID(ctx);
			else
				deviceId = vpnPro.deviceId;

			if(vpnPro.account == null)
				account = DeviceEmailFetcher.getEmail(context);
			else
				account = vpnPro.account;

			Log.w(TAG, "device_id:" + deviceId + " account:" + account);

			// Account mode needs a token request first; otherwise the profile already carries a
			// token and the chain starts at the key step.
			if(vpnPro.isMuMode) {
				Log.w(TAG, "MU MODE, need to download token");
				RequestTokenParams params = new RequestTokenParams();

				params.deviceId = deviceId;
				params.productType = String.valueOf(vpnPro.productType);
				params.accountId = account;
				params.timezone = "utc";
				// The product type selects the signature; a type with no entry gives null from
				// get, and the exception from reading its field ends in the catch below without
				// any message.
				params.signature = ((ProductHandler) productMappingList.get(vpnPro.productType)).signature;
				// Whole seconds since the epoch, e.g. 1700000000123 ms becomes "1700000000".
				params.timestamp = String.valueOf(System.currentTimeMillis() / 1000);

				Log.d(TAG, "..........TYPE:" + String.valueOf(vpnPro.productType));

				doDownloadToken(params);
			} else {
				Log.w(TAG, "Device MODE, use token to download certificate");

				RequestCertKeyParams params = new RequestCertKeyParams();
				params.token = vpnPro.token;
				params.deviceId = deviceId;
				params.accountId = account;
				params.osType = "4";
				params.productType = String.valueOf(vpnPro.productType);
				doDownloadCertKey(params);
			}
		} catch (Exception e) {
			// Exceptions thrown during setup are only printed, so the handler gets no message for
			// them.
			e.printStackTrace();
		}

	}
}
