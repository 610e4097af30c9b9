/*
 * Requests the Firebase messaging token in the background and reports tokens or errors to
 * NetworkCommunicationService as REGISTRATION intents. start schedules the work through
 * RegistrationJobService or RegistrationService depending on API level, and both end in
 * onHandleIntent. There the token request completes asynchronously through FcmTokenListener or
 * SafetyNetResultHandler. subscribe adds the device to each topic in TOPICS.
 */
package com.pelsavio.tmmssuite.service.fcm;

import app.auth.FcmTokenListener;

import app.log.Logger2;

import app.guard.SafetyNetResultHandler;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.google.firebase.messaging.FirebaseMessaging;
import com.pelsavio.tmmssuite.service.NetworkCommunicationService;

import java.io.IOException;

public class RegistrationAgent {
    private static final String TAG = "RegistrationAgent";
    private static final String[] TOPICS = {"global"};

    public static void reportError(Context context, String str) {
        sendErrorToServer(context, str);
    }

    public static void reportRegistration(Context context, String str) {
        sendRegistrationToServer(context, str);
    }

    public static void subscribe(Context context) {
        try {
            subscribeTopics(context);
        } catch (Throwable th) {
            // rethrow lets a checked IOException leave this method unchanged without a throws
            // clause.
            throw rethrow(th);
        }
    }

    public static void onHandleIntent(Context context) {
        try {
            FirebaseMessaging instance = FirebaseMessaging.getInstance();
            // Only exceptions thrown while starting the request are caught below; a failed task
            // goes to the failure listener instead.
            instance.getToken().addOnCompleteListener(new FcmTokenListener(context)).addOnFailureListener(new SafetyNetResultHandler(context, 2));
        } catch (Exception e) {
            Logger2.error(TAG, "GCM failed to complete token refresh: ", e);
            // e.getMessage() may be null, and then the error extra is null.
            sendErrorToServer(context, e.getMessage());
        }
    }

    private static void sendErrorToServer(Context context, String str) {
        Logger2.debug(TAG, "GCM sendErrorToServer: " + str);
        // Errors and tokens share the REGISTRATION action and differ only by the extra key, error
        // or registration_id.
        Intent intent = new Intent("com.google.android.c2dm.intent.REGISTRATION");
        intent.putExtra("error", str);
        NetworkCommunicationService.runIntentInService(context, intent);
    }

    private static void sendRegistrationToServer(Context context, String str) {
        Logger2.debug(TAG, "GCM sendRegistrationToServer, token: " + str);
        Intent intent = new Intent("com.google.android.c2dm.intent.REGISTRATION");
        intent.putExtra("registration_id", str);
        NetworkCommunicationService.runIntentInService(context, intent);
    }

    public static void start(Context context) {
        Logger2.info(TAG, "GCM start RegistrationService");
        try {
            // API 26 and above queue the work in a JobIntentService; lower levels start a plain
            // service that runs the same work.
            if (Build.VERSION.SDK_INT >= 26) {
                RegistrationJobService.enqueueWork(context.getApplicationContext());
            } else {
                context.startService(new Intent(context, RegistrationService.class));
            }
        } catch (Exception e) {
            Logger2.warn(TAG, "GCM failed to start RegistrationService");
            e.printStackTrace();
        }
    }

    private static void subscribeTopics(Context context) throws IOException {
        for (String str : TOPICS) {
            FirebaseMessaging instance = FirebaseMessaging.getInstance();
            // The subscription runs as a task and is not awaited, so this returns before it
            // completes.
            instance.subscribeToTopic(str);
        }
    }

    // Rethrows a checked throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable th) throws T {
        // The cast to T is erased, so th is thrown as it is. The RuntimeException return type is
        // never produced and only lets callers write throw rethrow(th).
        throw (T) th;
    }
}
