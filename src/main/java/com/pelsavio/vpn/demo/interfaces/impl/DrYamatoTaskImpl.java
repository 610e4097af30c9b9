/*
 * Downloads VPN client certificates for a gateway through a chain of asynchronous Volley requests
 * and reports the outcome to a caller's Handler. downloadCerts stores the context, handler,
 * gateway, error handler and a new request queue in instance fields, then starts either with a
 * token request (MU mode) or directly with the certificate-key request, using the profile's token.
 * Each successful response starts the next step: token, then certificate key and password, then
 * the certificate bundle JSON, whose parts are saved through YamatoCertManager. The error
 * listeners and the final success path call sendBackResult, which turns the outcome into a message
 * code and an error-handler code. The token and p12 password are kept in static fields shared by
 * all instances.
 */
package com.pelsavio.vpn.demo.interfaces.impl;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.pelsavio.vpn.cloud.utils.YamatoCertManager;
import com.pelsavio.vpn.cloud.utils.YamatoCertManager.CERT_TYPE;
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

public class DrYamatoTaskImpl implements DrYamatoTask {
    final static private java.lang.String TAG = "DyYamatoTask";
    /**
     * Set from the CertificateCode field of the certificate-key response; because it is static,
     * the last value is visible to every instance and to other classes.
     */
    static public String p12Pwd;
    /**
     * Set from the token response in MU mode and sent as msg.obj by sendBackResult; being static,
     * it keeps its value across instances and calls, so a device-mode run reports whatever token
     * an earlier MU-mode run stored, or null.
     */
    static public String deviceToken;

    /**
     * Outcome of a download chain; sendBackResult maps TOKEN_FAIL, KEY_FAIL and CERT_FAIL to
     * message codes 1, 2 and 3, and maps every other value, including both SERVER_API values, to
     * 0.
     */
    public enum RESULT_CODE {
        OK,
        CERT_FAIL,
        KEY_FAIL,
        TOKEN_FAIL,
        SERVER_API_OK,
        SERVER_API_FAIL;

        RESULT_CODE() {
        }
    }


    /**
     * Pairs a product type with the signature string that the token request posts for it.
     */
    static class ProductHandler {
        public int productType;
        public String signature;
    }

    // product type -> request signature
    static private HashMap<Integer,ProductHandler> productMappingList= new HashMap<>();
    static {
        // Fills the map once, at class load, keyed by the same number as each handler's
        // productType field.
        ProductHandler productHandler;

        productHandler = new ProductHandler();
        productHandler.productType = 1;
        productHandler.signature = "31006a41706f4c4d72684f45633d003100756241457237452b4c7230546a4e756e416f4a6a483363562f6746436a5774784e7841743668664c3937553d";
        productMappingList.put(1,productHandler);

        productHandler = new ProductHandler();
        productHandler.productType =2;
        productHandler.signature = "31006a4a4b3438672f385764493d0032006f32527a696d6c4f58334b54505566377478786d3444493041756a6c466f4f2f706347587a746a466238493d";
        productMappingList.put(2,productHandler);

        productHandler =new ProductHandler();
        productHandler.productType =3;
        productHandler.signature = "310059747478616f454200330071756a4c4369504c394a7671574b4b4a312b6852632f494673354d666152734e785243585858494b7852413d";
        productMappingList.put(3,productHandler);

        productHandler = new ProductHandler();
        productHandler.productType =4;
        productHandler.signature ="31005930446f7a3768620034006554437175557a754e343132352f634548433061507a4d56484f6d6f797950705a4647626e4b4d454161633d";
        productMappingList.put(4,productHandler);

        productHandler = new ProductHandler();
        productHandler.productType =5;
        productHandler.signature = "3100366f4b6d6e42754a0035003874736145394b53626d5a33336f79414a6453573053526c4874695841734b53367a73766c496b335971593d";
        productMappingList.put(5,productHandler);

        productHandler = new ProductHandler();
        productHandler.productType =6;
        productHandler.signature = "31004152757269337772003600526a473248327968765433304b596541752f6d755939504f782b6e5359454d4a3747655a51694a2b4662553d";
        productMappingList.put(6,productHandler);

        productHandler = new ProductHandler();
        productHandler.productType = 7;
        productHandler.signature = "310063374478707064430037006155455a59767435702b337864684249793270523949384d4939583333316d396c6d6f46575542556453673d";
        productMappingList.put(7,productHandler);

        // Type 8 gets an entry whose signature is never assigned, so it stays null and that null
        // is what the token request carries for this type.
        productHandler = new ProductHandler();
        productHandler.productType = 8;
        productMappingList.put(8,productHandler);
    }
    /**
     * These fields are assigned only in downloadCerts, so the request methods rely on it having
     * run first on this instance; ctx and gateWay are read again later, inside the Volley
     * callbacks.
     */
    RequestQueue mQueue;
    Context ctx;
    String gateWay;
    private Handler mainHandler;
    private VpnErrorHandler vpnErrorHandler;


    /**
     * Logs only the parameter names and masks each value as ***; for the keys token and deviceId
     * the output looks like token=***&deviceId=***&, in HashMap iteration order and with a
     * trailing ampersand.
     */
    final void debugParams(Map<String, String> params) {
        Iterator paramsIterator = params.entrySet().iterator();
        StringBuilder builder = new StringBuilder();
        while (paramsIterator.hasNext()) {
            Map.Entry pairs = (Map.Entry) paramsIterator.next();
            builder.append(pairs.getKey() + "=***&");
        }
        Log.d(TAG, "params ==> " + builder.toString());
    }

    /**
     * Posts the token, device id, OS type and product type to get the
     * certificate key and password, then downloads the certificate.
     * @param downloadCertKeyParams
     */
    final void doDownloadCertKey(RequestCertKeyParams downloadCertKeyParams) {
        Log.d(TAG, "doDownloadCertKey URL: " + YamatoCertManager.getCurrentUseVpnDomain(gateWay)
                                                                                          + "/1.0/certificate");
        // The anonymous request's getParams reads this local, so the values are taken when Volley
        // builds the POST body, not at this point.
        RequestCertKeyParams params = downloadCertKeyParams;

        // The base URL comes from YamatoCertManager for the current gateway, with the certificate
        // path appended to it.
        StringRequest strReq = new StringRequest(Request.Method.POST,
                YamatoCertManager.getCurrentUseVpnDomain(gateWay) + "/1.0/certificate",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "doDownloadKey response received:" + (response != null));
                        String certKey = null;
                        // On a null response or a JSONException, certKey stays null and the chain
                        // still moves on to doDownloadCertificate, whose string concatenation then
                        // puts null into the request path.
                        if(response != null) {
                            try {
                                JSONObject responseObj = new JSONObject(response).getJSONObject(
                                        "Response");
                                certKey = responseObj.getString("CertificateKey");
                                p12Pwd = responseObj.getString("CertificateCode");

                                // The credential file, holding the text gateway:password (for
                                // example vpn1:abc), is written only when none exists yet, so a
                                // newer password does not replace it; the preference below is
                                // updated on every response.
                                if(! YamatoCertManager.isCertFileExist(ctx, gateWay, CERT_TYPE.CERT_CRENDENTIAL)) {
                                    YamatoCertManager.saveFile(ctx, ctx.getPackageName(),
                                                               gateWay + ":" + p12Pwd,
                                                               CERT_TYPE
                                                                                .CERT_CRENDENTIAL,
                                                               gateWay);
                                }

                                if (p12Pwd != null) {
                                    PreferenceUtils.setCertPwd(ctx, p12Pwd);
                                }

                                if(gateWay != null) {
                                    PreferenceUtils.setCurrentVPNGateway(ctx, gateWay);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        Log.d(TAG, "certKey:" + certKey);

                        // Chaining the call here makes the certificate request start only after
                        // this response has been handled.
                        doDownloadCertificate(certKey);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError err) {
                // A VolleyError may have no networkResponse, for example on a timeout or lost
                // connection, so the status code and body are logged only when one is present.
                if(err != null && err.networkResponse != null)
                    Log.e(TAG, "doDownloadCertKey ERROR:" + err.getMessage()
                               + " err: " + err.networkResponse.statusCode);
                try
                {
                    if(err.networkResponse != null) {
                        // The body is decoded twice, once as UTF-8 and once with the platform
                        // default charset, and both results are only logged.
                        String cert_msg = new String(err.networkResponse.data, "UTF-8");
                        Log.e(TAG, "doDownloadCertKey ERROR MSG:" + cert_msg);

                        cert_msg = new String(err.networkResponse.data);
                        Log.d(TAG, "doDownloadCertKey detail error message :" + cert_msg);
                    } else {
                        Log.e(TAG,"networkResponse is null");
                    }
                }catch(UnsupportedEncodingException e){
                    e.printStackTrace();
                }
                catch (Exception e){
                    e.printStackTrace();
                }

                err.printStackTrace();
                // Reports KEY_FAIL, so the caller receives message code 2 and the error handler
                // receives its code for this step.
                sendBackResult(RESULT_CODE.KEY_FAIL);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }

            @Override
            protected Map<String, String> getParams() {
                Log.e(TAG, "getParams token present:" + (params.token != null));

                // Volley calls this while building the POST body; deviceId is read from Settings
                // here and osType is fixed at 4, so only token and productType come from the
                // params object.
                Map<String, String> mParams = new HashMap<>();
                try {
                    mParams.put("token", params.token);
                    mParams.put("deviceId", getDeviceID(ctx));
                    mParams.put("osType", "4");
                    mParams.put("productType", params.productType);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, "doDownloadCertKey ERROR MSG:" + e.toString());
                }

                debugParams(mParams);
                return mParams;
            }
        };
        mQueue.add(strReq);

    }

    /**
     * Posts the device id, product type, account, timezone, timestamp and
     * product signature to get a token, then requests the certificate key.
     *
     * @param requestTokenParams
     */
    final private void doDownloadToken(RequestTokenParams requestTokenParams) {
        Log.d(TAG, "CERT TOKEN URL: " + YamatoCertManager.getCurrentUseVpnDomain(gateWay)
                                                                         + "/1.0/token");
        // Captured for the anonymous getParams below, which reads it when Volley builds the
        // request body.
        final RequestTokenParams params = requestTokenParams;

        StringRequest strReq = new StringRequest(Request.Method.POST,
                YamatoCertManager.getCurrentUseVpnDomain(gateWay) + "/1.0/token",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "doDownloadToken response received:" + (response != null));
                        // A null response ends the chain without calling sendBackResult, so the
                        // handler receives no message at all.
                        if(response != null) {
                            String token = null;
                            try {
                                // Missing Response or Token keys leave token null, and the
                                // certificate-key request is still sent with that null token.
                                token = new JSONObject(response).getJSONObject(
                                        "Response").getString("Token");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            Log.d(TAG, "Token received: " + (token != null));
                            DrYamatoTaskImpl.deviceToken = token;

                            RequestCertKeyParams params = new RequestCertKeyParams();
                            params.token = token;
                            // Only the token and productType are passed on; doDownloadCertKey
                            // supplies deviceId and osType itself.
                            params.productType = requestTokenParams.productType;

                            doDownloadCertKey(params);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError err) {

                try
                {
                    Log.e(TAG, "doDownloadToken response:" + err.getMessage() + ", " + err.toString
                            ());
                    // The server body is logged only when the error carries a network response.
                    if(err.networkResponse != null) {
                        String cert_msg = new String(err.networkResponse.data);
                        Log.d(TAG, "doDownloadToken detail error message :" + cert_msg);
                    } else {
                        Log.e(TAG,"networkResponse is null");
                    }


                }catch (Exception e){
                    e.printStackTrace();
                }
                // TOKEN_FAIL gives the caller message code 1.
                sendBackResult(RESULT_CODE.TOKEN_FAIL);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }

            @Override
            protected Map<String, String> getParams() {
                Log.e(TAG, "getParams  deviceId:" + getDeviceID(ctx));

                Map<String, String> mParams = new HashMap<>();
                try {
                    // The device id is read from Settings again on each call rather than taken
                    // from params.deviceId.
                    mParams.put("deviceId", getDeviceID(ctx));
                    mParams.put("productType", params.productType);
                    mParams.put("accountId", params.accountId);
                    mParams.put("timezone", params.timezone);
                    mParams.put("timestamp", params.timestamp);
                    mParams.put("signature", params.signature);

                } catch (Exception e) {
                    e.printStackTrace();
                }

                debugParams(mParams);
                return mParams;
            }
        };

        mQueue.add(strReq);
    }

    /**
     * Reads Settings.Secure.ANDROID_ID through the given context's content resolver, with no
     * caching, so every getParams call queries it again.
     */
    public static String getDeviceID(Context context){
        String androidID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure
				.ANDROID_ID);
        Log.d(TAG, "deviceId:" + androidID);
		return androidID;
    }

    /**
     * For a failure code, passes that step's numeric code to vpnErrorHandler and sends a message
     * whose what is 1, 2 or 3 and whose obj is deviceToken; for example, KEY_FAIL gives what=2.
     * vpnErrorHandler is used without a null check, so this must run after downloadCerts; when
     * mainHandler is null, only the error handler is notified.
     */
    final void sendBackResult(RESULT_CODE resultCode) {
        int msgWhat;
        switch (resultCode) {
            case TOKEN_FAIL:

                vpnErrorHandler.sendError(553648134);

                msgWhat = 1;
                break;
            case KEY_FAIL:

                vpnErrorHandler.sendError(553648135);

                msgWhat = 2;
                break;
            case CERT_FAIL:

                vpnErrorHandler.sendError(553648136);

                msgWhat = 3;
                break;
            default:
                msgWhat = 0;
                break;
        }
        Log.d(TAG, " msg.what:" + resultCode);
        if(mainHandler != null) {
            Message msg = mainHandler.obtainMessage();
            msg.what = msgWhat;
            msg.obj = deviceToken;
            mainHandler.sendMessage(msg);
        }
    }


    /**
     * Fetches the certificate bundle by GET from /certs/<certKey>.json under the gateway's domain
     * (certKey k1 gives .../certs/k1.json) and stores its CA certificate, client key, client
     * certificate and p12 under the key YamatoCertManager derives from the gateway.
     */
    final void doDownloadCertificate(String certKey) {
        Log.d(TAG, "doDownloadCertificate [certKey:" + certKey + "]");
        Log.d(TAG, "cert URI:" + YamatoCertManager.getCurrentUseVpnDomain(gateWay)
                   + "/certs/" + certKey + ".json");

        StringRequest strReq = new StringRequest(Request.Method.GET,
                YamatoCertManager.getCurrentUseVpnDomain(gateWay)
                + "/certs/" + certKey + ".json",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "doDownloadCertificate response received:" + (response != null));

                        String caCERT = null;
                        String clientKEY = null;
                        String clientCERT = null;
                        String p12 = null;
                        if (response != null) {
                            try {
                                JSONObject responseObj = new JSONObject(response);
                                caCERT = responseObj.getString("CACert");
                                // Each part is written only if no file of that type exists yet for
                                // this key, so files stored by an earlier download are kept and
                                // the new values are discarded.
                                if (! YamatoCertManager.isCertFileExist(ctx, YamatoCertManager
                                                                       .getCurrentUseKey
                                                                                          (gateWay), CERT_TYPE.CA_CERT)) {
                                    YamatoCertManager.saveFile(ctx, YamatoCertManager
                                                                       .getCurrentUseKey
                                                                                           (gateWay), caCERT,
                                                               CERT_TYPE.CA_CERT, gateWay);
                                }

                                clientKEY = responseObj.getString("ClientKey");
                                if (! YamatoCertManager.isCertFileExist(ctx, YamatoCertManager
                                                                                  .getCurrentUseKey(gateWay),
                                                               CERT_TYPE.CLIENT_KEY)) {
                                    YamatoCertManager.saveFile(ctx,  YamatoCertManager
                                                                           .getCurrentUseKey
                                                                                               (gateWay), clientKEY,
                                                               CERT_TYPE.CLIENT_KEY, gateWay);
                                }

                                clientCERT = responseObj.getString("ClientCert");
                                if (! YamatoCertManager.isCertFileExist(ctx,  YamatoCertManager
                                                                                   .getCurrentUseKey
                                                                                                      (gateWay),
                                                               CERT_TYPE.CLIENT_CERT)) {
                                    YamatoCertManager.saveFile(ctx,  YamatoCertManager
                                                                             .getCurrentUseKey
                                                                                                 (gateWay), clientCERT,
                                                               CERT_TYPE.CLIENT_CERT, gateWay);
                                }

                                // The p12 arrives as Base64 text and is saved as decoded bytes,
                                // unlike the three text parts above.
                                p12 = responseObj.getString("p12");
                                byte[] binP12 = null;

                                if(! YamatoCertManager.isCertFileExist(ctx,  YamatoCertManager
                                                                                  .getCurrentUseKey(gateWay),
                                                               CERT_TYPE.P12_FILE)) {
                                    try {
                                        // UTF-8 is a standard charset, so the
                                        // UnsupportedEncodingException branch does not occur in
                                        // practice.
                                        binP12 = Base64.decode(p12.getBytes("UTF-8"), Base64.DEFAULT);
                                    } catch (UnsupportedEncodingException e) {
                                        e.printStackTrace();
                                    }
                                    YamatoCertManager.saveFile(ctx,  YamatoCertManager
                                                                           .getCurrentUseKey
                                                                                               (gateWay), binP12,
                                                               CERT_TYPE.P12_FILE, gateWay);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        // A JSONException on any key stops the saves that follow it, but the OK
                        // result below is still sent.
                        try {
                            // Delays the OK result by one second, blocking the thread that
                            // delivers this callback for that time.
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        // OK maps to message code 0 with no error-handler call, and it is sent
                        // even when the response was null or only partly parsed.
                        sendBackResult(RESULT_CODE.OK);
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError err) {
                try {
                    Log.e(TAG, "doDownloadCertificate error" + err.getMessage());
                    if(err.networkResponse != null){
                        String cert_msg = new String(err.networkResponse.data);
                        Log.d(TAG, "doDownloadCertificate detail error message :" + cert_msg);
                    }else{
                        Log.e(TAG,"networkResponse is null");
                    }

                }catch(Exception e){
                    e.printStackTrace();
                }
                // CERT_FAIL gives the caller message code 3.
                sendBackResult(RESULT_CODE.CERT_FAIL);
            }
        });

        mQueue.add(strReq);
    }

    /**
     * Entry point: assigns the fields that the request methods and callbacks use, creates a new
     * RequestQueue on each call, then chooses the flow from profile.isMuMode. Exceptions here are
     * caught and printed, so a failure before the first request is queued sends no message to
     * mainHandler.
     */
    @Override
    public void downloadCerts(Context ctx, Handler mainHandler, YamatoVPNProfile profile) {

        try {
            gateWay = profile.getGateway();

            this.ctx = ctx;
            this.mainHandler = mainHandler;

            mQueue = Volley.newRequestQueue(this.ctx);
            vpnErrorHandler = VpnErrorHandler.getInstance(ctx);

            if(profile.isMuMode) {
                Log.w(TAG, "MU MODE, need to download token");
                String accountId;
                // When profile.account is null, the account id comes from DeviceEmailFetcher
                // instead.
                accountId = (profile.account == null) ? DeviceEmailFetcher.getEmail(ctx) : profile.account;

                RequestTokenParams tkparams = new RequestTokenParams();
                tkparams.deviceId = getDeviceID(this.ctx);
                tkparams.productType = String.valueOf(profile.productType);
                tkparams.accountId = accountId;
                tkparams.timezone = "utc";

                // A productType absent from productMappingList makes get return null and throws
                // here; the outer catch absorbs it before any request is queued.
                tkparams.signature = productMappingList.get(profile.productType).signature;

                // Seconds since the epoch: 1700000000123 ms becomes 1700000000 by integer
                // division.
                tkparams.timestamp =  String.valueOf(System.currentTimeMillis()/1000);
                Log.d(TAG, "..........TYPE:"+String.valueOf(profile.productType));

                doDownloadToken(tkparams);
            }
            else {
                Log.w(TAG, "Device MODE, use token to download certificate");
                // Device mode skips the token step and uses the token already stored in the
                // profile; the certificate-key request then sends that token, this productType,
                // the Settings device id and osType 4.
                RequestCertKeyParams params = new RequestCertKeyParams();
                params.token = profile.token;
                params.accountId = getDeviceID(this.ctx);
                params.osType = "4";
                params.productType = String.valueOf(profile.productType);

                doDownloadCertKey(params);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
