/*
 * Uploads the app's support log for feedback. sendFeedbackWithType checks that feedback is
 * enabled, logs device identity and reads the first zip file listed by SupportLogManager. It then
 * Base64-encodes the bytes, wraps them in JSON with uid, pid, version, model, OS version and type,
 * and sends the result with an API Gateway PUT signed with Cognito credentials. The send runs on a
 * new thread, and its response is only logged. resendToAWSServer sends a previously serialized
 * JSON body through the same path.
 */
package com.pelsavio.autofeedback;

import app.log.AppGlobals;
import app.log.Logger2;

import app.browserhistory.MpaNetworkUtils;

import android.os.Build;
import android.util.Base64;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.http.HttpMethodName;
import com.amazonaws.mobileconnectors.apigateway.ApiClientFactory;
import com.amazonaws.mobileconnectors.apigateway.ApiRequest;
import com.amazonaws.mobileconnectors.apigateway.ApiResponse;
import com.amazonaws.regions.Regions;
import com.pelsavio.tmmssuite.service.PreferenceHelper;

import app.prefs.PrefsHolder;

import app.lock4.SupportLogManager;

import bridge.BridgeUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;

public class AutoFeedbackModule {
    public static final String TAG = "AutoFeedbackModule";
    public static final String TYPE_MAIN_THREAD = "MainThread";
    public static final String TYPE_AUTO_RENEW = "AutoRenew";
    public static final String TYPE_SSL_BUMP = "SSLBump";
    public static final String TYPE_EULA = "Eula";
    public static final String TYPE_MANUAL = "Manual";
    public static final String TYPE_ACCOUNT = "Account";
    public static final String TYPE_PURCHASE = "Purchase";
    public static final String TYPE_IPSEC_PORT = "IPSecPort";
    public static final String TYPE_TEST = "TestType";

    private static AutoFeedbackModule sInstance = null;
    /**
     * Set by sendFeedbackWithType to the last type that passed the feedback check.
     */
    String Type = "";

    /**
     * Creates the single instance lazily on first use.
     */
    public static AutoFeedbackModule getInstance() {
        if (sInstance == null) {
            sInstance = new AutoFeedbackModule();
        }

        return sInstance;
    }

    public void sendFeedbackWithType(String type) {
        // Continues if feedback is enabled or the type is Manual; e.g. with feedback off, "Eula"
        // returns here while "Manual" goes on. With feedback on, the type is not examined.
        if (!(PrefsHolder.isFeedbackEnabled() || type.equals(TYPE_MANUAL))) {
            return;
        }

        Type = type;
        PreferenceHelper prefHelper = PreferenceHelper.getInstance(AppGlobals.appContext);

        Logger2.info(TAG, "uid: " + prefHelper.uid());
        Logger2.info(TAG, "pid: " + prefHelper.pid());
        Logger2.info(TAG, "version: " + MpaNetworkUtils.getVersionName());
        Logger2.info(TAG, "model: " + Build.MODEL);
        Logger2.info(TAG, "osVer: " + Build.VERSION.RELEASE);
        Logger2.info(TAG, "type: " + type);

        // Seconds since the epoch, e.g. 1,234,567 ms gives 1234. Its string form becomes the
        // content_name field.
        Long curTime = System.currentTimeMillis() / 1000;
        byte[] content = getLogFilesContent(curTime);

        // A null result means there was no log file or it could not be read, and nothing is sent.
        if(content != null) {
            Logger2.log("[AutoFeedbackModule] log length : " + content.length);

            try {
                sendToAWSServer(generateJson(type, convertToBase64(content,
                        content.length), curTime.toString()));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public void resendToAWSServer(String content) {
        Logger2.log("[AutoFeedbackModule] resendToAWSServer");
        try {
            // The text must be a JSON object, such as the body generateJson produces; a parse
            // error is logged and nothing is sent.
            JSONObject obj = new JSONObject(content);
            sendToAWSServer(obj);
        } catch (Exception e) {
            Logger2.log("[AutoFeedbackModule] resendToAWSServer with exception : " + e);
        }
    }

    private String convertToBase64(byte[] data, int length) {
        // NO_WRAP keeps the encoded log on one line, so it can sit in a JSON string value without
        // line breaks.
        return Base64.encodeToString(data, 0, length, Base64.NO_WRAP );
    }

    private void sendToAWSServer(JSONObject jsonParam) {
        BridgeUtils.checkBridge();
        CognitoCachingCredentialsProvider credentialsProvider = new CognitoCachingCredentialsProvider(
                AppGlobals.appContext,
                "IDENTITY_POOL_ID_PLACEHOLDER", // Identity pool ID
                Regions.US_WEST_2 // Region
        );

        BridgeUtils.checkBridge();
        ApiClientFactory factory = new ApiClientFactory()
                .credentialsProvider(credentialsProvider)
                .endpoint("https://feedback.example");

        // Build apiClient object of the required type
        BridgeUtils.checkBridge();
        final ProdmavenslsClient serviceClient =
                factory.region(Regions.US_WEST_2.getName()).build(ProdmavenslsClient.class);

        // The request runs on a new thread, so this method returns before the upload finishes and
        // the caller never sees the result; the status is only logged.
        new Thread() {
            public void run() {
                final ApiRequest request = new ApiRequest("AutoFeedbackRequest");
                // Prepare ApiRequest object for the PUT request
                request.withHttpMethod(HttpMethodName.PUT);
                request.withPath("/api/v1/logrepo");

                request.addHeader("Content-Length",String.valueOf(jsonParam.toString().length()));
                request.addHeader("Content-Type","application/json");
                request.addHeader("Accept","application/json");
                request.withBody(jsonParam.toString());

                // Make the request
                try {
                    final ApiResponse response = serviceClient.execute(request);
                    Logger2.log("[AutoFeedbackModule] response statusCode : " + response.getStatusCode());
                    Logger2.log("[AutoFeedbackModule] response statusText : " + response.getStatusText());
                } catch (Exception e) {
                    Logger2.log("[AutoFeedbackModule] Send auto feedback failed : " + e);
                }
            }
        }.start();
    }

    /**
     * Any exception while filling the object is printed and null is returned. uid, pid and version
     * are put twice, and the second put replaces the first with the same values.
     */
    private JSONObject generateJson(String type, String base64Content, String contentName) {
        try {
            JSONObject jsonObject = new JSONObject();

            PreferenceHelper prefHelper = PreferenceHelper.getInstance(AppGlobals.appContext);

            jsonObject.put("uid", prefHelper.uid());
            jsonObject.put("pid", prefHelper.pid());
            jsonObject.put("version", MpaNetworkUtils.getVersionName());
            jsonObject.put("model", Build.MODEL);
            jsonObject.put("osVer", Build.VERSION.RELEASE);
            jsonObject.put("type", type);
            jsonObject.put("content_name", contentName);
            jsonObject.put("content", base64Content);

            jsonObject.put("uid", prefHelper.uid());
            jsonObject.put("pid", prefHelper.pid());
            jsonObject.put("version", MpaNetworkUtils.getVersionName());

            return jsonObject;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Gzips the string's bytes in the platform default charset. gos is closed before toByteArray
     * so that the gzip trailer is written into the buffer.
     */
    private static byte[] compress(String string) throws IOException {
        ByteArrayOutputStream os = new ByteArrayOutputStream(string.length());
        GZIPOutputStream gos = new GZIPOutputStream(os);
        gos.write(string.getBytes());
        gos.close();
        byte[] compressed = os.toByteArray();
        os.close();
        return compressed;
    }

    /**
     * Only the first listed zip file is read, in a single read of up to its length, and it is then
     * deleted whether or not the read succeeded. An empty list or an open failure lands in the
     * outer catch and gives null.
     */
    private byte[] getLogFilesContent(Long curTime) {
        byte[] buffer = null;
        Logger2.log("[AutoFeedbackModule] getLogFilesContent");

        try {
            new SupportLogManager(AppGlobals.appContext);
            File[] dvfiles = SupportLogManager.listZipFiles();
            File file = dvfiles[0];
            int size = (int) file.length();
            buffer = new byte[size];
            BufferedInputStream buf = new BufferedInputStream(new FileInputStream(file));
            try {
                buf.read(buffer, 0, buffer.length);
                buf.close();
                file.delete();
            } catch (Exception e) {
                e.printStackTrace();
                file.delete();
            }

        } catch (Exception e) {
            Logger2.log("[AutoFeedbackModule] get log exception : " + e);
            e.printStackTrace();
            return null;
        }

        return buffer;
    }

    /**
     * Adds each file as a zip entry named after the part of its path after the last "/", copying
     * it in 4096-byte chunks. Any exception is printed and leaves the zip unfinished.
     */
    private void compress(File[] files, File zipFilePath) {
        Logger2.log("compress app local log files");
        try {
            BufferedInputStream origin = null;
            FileOutputStream dest = new FileOutputStream(zipFilePath);
            ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(
                    dest));

            byte data[] = new byte[4096];

            for (int i = 0; i < files.length; i++) {
                Logger2.verbose("[AutoFeedbackModule] Adding: " + files[i].getAbsolutePath());
                FileInputStream fi = new FileInputStream(files[i].getAbsolutePath());
                origin = new BufferedInputStream(fi, 4096);

                ZipEntry entry = new ZipEntry(files[i].getAbsolutePath()
                        .substring(
                                files[i].getAbsolutePath().lastIndexOf("/") + 1));
                out.putNextEntry(entry);
                int count;

                while ((count = origin.read(data, 0, 4096)) != -1) {
                    out.write(data, 0, count);
                }
                origin.close();
            }

            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the zip in the app's files directory, replacing any existing file of that name.
     * Because the return is in finally, the File is returned even when creation or compression
     * failed.
     */
    private File compress2ZipFile(File[] files, String zipFileName) {
        Logger2.log("[AutoFeedbackModule] compress2ZipFile " + zipFileName);

        File zipFile = null;

        try {
            zipFile = new File(AppGlobals.appContext.getFilesDir(), zipFileName);

            if (zipFile.exists()) {
                zipFile.delete();
            }

            zipFile.createNewFile();
            compress(files, zipFile);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            return zipFile;
        }
    }
}
