/*
 * Sends problem reports to a feedback server and handles two local chores: opening a mail app and
 * clearing collected debug logs. Each report method fills a map of fields that are already
 * URL-encoded. post then adds the app's package, wraps the map in a one-element list and hands it
 * to TMHttpClient.httpPost on a new thread, so callers never wait on the network. The server
 * address is picked from PackageChecker.isProduction when that thread runs.
 */
package com.pelsavio.vpn.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.pelsavio.vpn.error.PackageChecker;

import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;

/** Reports VPN problems (unsupported devices, bypassed domains) to the feedback server, and mails debug logs. */
public class FeedbackUtils {
    private static final String TAG = "FeedbackUtils";
    /**
     * Subfolder of the cache directory whose files removeCache deletes.
     */
    private static final String DEBUG_LOG_DIR = "yamato_log";

    private final Context context;

    public FeedbackUtils(Context context) {
        // Keeping the application context lets this object outlive the Activity or Service that
        // created it without holding on to it.
        this.context = context.getApplicationContext();
    }

    private static String feedbackUrl() {
        return PackageChecker.isProduction()
                ? "http://feedback.vpn-service.example/1.0/feedback"
                : "http://beta-feedback.vpn-service.example/1.0/feedback";
    }

    private static String enc(Object value) {
        try {
            // String.valueOf turns a null into the text "null" and an int such as reason 3 into
            // "3" before UTF-8 percent-encoding.
            return URLEncoder.encode(String.valueOf(value), StandardCharsets.UTF_8.name());
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private void post(final HashMap<String, String> fields) {
        fields.put("package", enc(context.getPackageName()));
        final ArrayList<HashMap<String, String>> data = new ArrayList<>();
        data.add(fields);
        // Each report starts its own thread, and nothing here waits for it or sees whether the
        // post succeeded.
        new Thread(new Runnable() {
            @Override
            public void run() {
                TMHttpClient.httpPost(feedbackUrl(), data);
            }
        }, "vpn-feedback").start();
    }

    /** The VPN module cannot run on this device; deviceInfo describes it. */
    public void feedbackBlockDevice(String deviceInfo) {
        HashMap<String, String> fields = new HashMap<>();
        fields.put("type", "block_device");
        fields.put("device", enc(deviceInfo));
        post(fields);
    }

    /** A domain that had to bypass the proxy, with who saw it and why. */
    public void feedbackByPassDomain(String domain, String source, String detail, int reason) {
        HashMap<String, String> fields = new HashMap<>();
        fields.put("type", "bypass_domain");
        fields.put("domain", enc(domain));
        fields.put("source", enc(source));
        fields.put("detail", enc(detail));
        fields.put("reason", enc(reason));
        post(fields);
    }

    /** Opens a mail app addressed to "to" with the given subject. */
    public static void sendEMail(Context context, String to, String subject) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + to));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        // Needed because the given context may not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (android.content.ActivityNotFoundException e) {
            Log.w(TAG, "no mail app", e);
        }
    }

    /** Deletes the collected debug logs from the cache directory. */
    public static void removeCache(Context context) {
        File dir = new File(context.getCacheDir(), DEBUG_LOG_DIR);
        // listFiles gives null when the folder does not exist, which leaves nothing to delete.
        // Only direct children are removed, and the folder itself stays.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                if (!f.delete()) {
                    Log.w(TAG, "cannot delete " + f);
                }
            }
        }
    }
}
