/*
 * Fetches pattern metadata for a state and action pair with an HTTP GET whose URL is formatted
 * from those two values. When the update time in the response differs from the one last recorded
 * in EmergencyContactStore for that pair, it starts a background download of the pattern file. The
 * first entry of the JSON array supplies the download location, checksum, version and update time,
 * which go to a RemoteFileTask inside a ConnectionFeature that also points back at this request.
 * The download runs on AsyncTask's thread pool into the app cache directory, so
 * processResponseBody returns before it completes. A salted SHA-256 hex helper is also exposed.
 */
package com.pelsavio.tmmssuite.service;

import app.log.AppGlobals;
import app.log.Logger2;
import debug.DebugLog;
import app.callblock4.EmergencyContactStore;
import app.callblock.pattern.RemoteFileTask;
import feature.ConnectionFeature;

import android.os.AsyncTask;
import android.text.TextUtils;

import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetPhonePatternInfoRequest extends HTTPGetJob {
    /**
     * state and action fill the URL template in the constructor and also form the key state_action
     * used to look up the last stored pattern date.
     */
    private String state = null;
    private String action = null;

    /**
     * These static accessors take the instance as an argument, so passing null throws
     * NullPointerException.
     */
    public static String getAction(GetPhonePatternInfoRequest obj) {
        return obj.action;
    }

    public static String getState(GetPhonePatternInfoRequest obj) {
        return obj.state;
    }

    public GetPhonePatternInfoRequest(Boolean retryWhenPossible, String state, String action, String jobKey) {
        super(retryWhenPossible,
                !retryWhenPossible,
                true,
                "com.pelsavio.tmmssuite.start.GetPhonePatternInfoRequest",
                "com.pelsavio.tmmssuite.start.GetPhonePatternInfoRequest.succ",
                "com.pelsavio.tmmssuite.start.GetPhonePatternInfoRequest.erro",
                String.format(ServiceConfig.HTTPS_GET_PHONE_PATTERN_URL, state, action), jobKey
        );

        this.state = state;
        this.action = action;
    }

    public static String hashPasswordWithSalt(String password, byte[] salt) {
        return getPwdWithSalt(password, salt);
    }

    private void downloadPattern(String fileUrl, String checkSum, String patternVersion, String dateString) {
        // Start Download async
        ConnectionFeature feature = new ConnectionFeature();
        // The feature bundles this request with the version, checksum and update time and reaches
        // the task as its payload.
        feature.request = this;
        feature.version = patternVersion;
        feature.checksum = checkSum;
        feature.updateTime = dateString;

        RemoteFileTask fileTask = new RemoteFileTask();
        fileTask.payload = feature;

        String fileName = "";
        try {
            URL url = new URL(fileUrl);
            String surname = url.getFile();
            // The file name is the last piece after splitting on slashes; a path of /a/b/p.dat
            // gives p.dat. getFile keeps any query string attached, and a trailing slash yields
            // the previous segment because split drops trailing empty strings.
            String[] parts = surname.split("/");
            fileName = parts[parts.length - 1];
            // executeOnExecutor returns at once, so only failures before the task starts, such as
            // a malformed URL, reach the catch below.
            fileTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, fileUrl, AppGlobals.appContext.getCacheDir().toString() + "/" + fileName);
            Logger2.trace("_Callblock", "downloadPattern Start Download file : " + fileUrl);
        } catch ( Exception e) {
            Logger2.error("_Callblock", e.getMessage());
        }

    }

    /**
     * 合併 密碼與 salt 來進行編碼
     *
     * @param pwd  密碼
     * @param salt salt 資料
     * @return 編碼過的密碼
     */

    private static String getPwdWithSalt(String pwd, byte[] salt) {
        try {
            // The salt goes into the digest first and the password bytes in the platform default
            // charset second, giving SHA-256 over salt followed by password.
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.update(salt);
            byte[] enPwd = md.digest(pwd.getBytes());
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < enPwd.length; i++) {
                // Adding 0x100 forces three hex digits, so substring(1) keeps two with any leading
                // zero. For example, byte 0x0A gives 266, then "10a", then "0a", and the 32 digest
                // bytes become 64 characters.
                sb.append(Integer.toString((enPwd[i] & 0xff) + 0x100, 16).substring(1));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // This is reached only when SHA-256 is unavailable, and the caller then gets null.
        return null;
    }

    private boolean needDownloadPattern(String dateTime) {
        // A download is needed when no date is stored for the state_action key, or when the stored
        // date is not exactly equal to the server's update_time. The dates are compared as
        // strings, not ordered, so an older server date also triggers a download.
        if (TextUtils.isEmpty(EmergencyContactStore.getLastPatternDate(state + "_" + action))) {
            return true;
        }
        if (!TextUtils.equals(EmergencyContactStore.getLastPatternDate(state + "_" + action), dateTime)) {
            return true;
        }
        return false;
    }

    @Override
    public void afterException(Exception exception) {

        // Failures are only logged, and for a ServiceErrorException the status code is added to
        // the log.
        Logger2.error("_Callblock", "get scam pattern exception");
        if (exception instanceof ServiceErrorException) {
            Logger2.error("_Callblock", "error code = " + ((ServiceErrorException)exception).statusCode());
        }
    }

    @Override
    public String processResponseBody(String response) throws ResponseDecodingException, ServiceErrorException {

        DebugLog.print("processResponseBody : ", response , "_Callblock");
        try {

            // All seven fields must be present because getString throws on a missing key, and that
            // exception ends processing before any download starts.
            JSONArray jsonArray = new JSONArray(response);

            // only the first entry of the pattern info is used
            JSONObject obj = jsonArray.getJSONObject(0);

            String patternType = obj.getString("type");
            String patternVersion = obj.getString("version");
            String patternVersionFbn = obj.getString("fbn_version");
            String dateString = obj.getString("update_time");
            String fileUrl = obj.getString("download");
            String checkSum = obj.getString("checksum_sha256");
            String totalLineCount = obj.getString("total_line");

            Logger2.log("_Callblock", "version : " + patternVersion);
            Logger2.log("_Callblock", "updateTime : " + dateString);
            Logger2.log("_Callblock", "download path : " + fileUrl);
            Logger2.log("_Callblock", "checksum : " + checkSum);

            // Only update_time decides the download, so a new version with an unchanged
            // update_time is not fetched.
            if (needDownloadPattern(dateString)) {
                downloadPattern(fileUrl, checkSum, patternVersion , dateString);
            }

        } catch (JSONException e) {
            // malformed or empty pattern info is ignored
        }

        // The method returns null on every path, including success.
        return null;
    }

    @Override
    public void setRequest(String request){

        super.setRequest(request);
        // The request is logged only after the superclass has stored it.
        DebugLog.print("setRequest : ", request , "_Callblock");

    }

}
