/*
 * Receives Firebase Cloud Messaging callbacks and routes each incoming message. LandeDor messages
 * become a notification through TmmsInteractor. Other data messages may first post call-block
 * events based on their id and then go to CloudMessageManager. Anything it does not take is
 * repacked into a RECEIVE intent for NetworkCommunicationService. A new token restarts
 * registration through RegistrationAgent and is also passed to TmmsInteractor, while the remaining
 * callbacks only log.
 */
package com.pelsavio.tmmssuite.service.fcm;

import app.log.Logger2;

import hub.config.HubPackages;

import landedor.LandeDorUtil;

import hub.config.HubFeatureFlags;

import app.callblock.event.StateInfo;

import app.callblock.event.GetYellowBookInfoEvent;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.pelsavio.landedor_sdk.tmms.TmmsInteractor;
import com.pelsavio.tmmssuite.service.NetworkCommunicationService;

import app.prefs.PrefsHolder;


import java.util.Map;
import java.util.Set;

public class FcmService extends FirebaseMessagingService {
    @Override // com.google.firebase.messaging.FirebaseMessagingService
    public void onDeletedMessages() {
        Logger2.log("GCM onDeletedMessages");
    }

    @Override // com.google.firebase.messaging.FirebaseMessagingService
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Logger2.trace("GCM onMessageReceived");
        // Messages without data skip the LandeDor and id checks but still reach
        // CloudMessageManager below.
        if (remoteMessage.getData().size() > 0) {
            Logger2.trace("GCM onMessageReceived contain data");
            Map data = remoteMessage.getData();
            String notificationType = (String) data.getOrDefault("notificationType", null);
            // LandeDor messages are shown as a notification and end here. They never reach
            // CloudMessageManager or the network service.
            if (notificationType != null && notificationType.equals("LandedorCloudMessageForTmms")) {
                String from = remoteMessage.getFrom();
                PrefsHolder.updateState(1);
                Logger2.log("GCM onMessageReceived, from: " + from + ", data: " + data.toString());
                Context applicationContext = getApplicationContext();
                Map data2 = data;
                String title = (String) data2.getOrDefault("title", null);
                String body = (String) data2.getOrDefault("body", null);
                String fullVersion = LandeDorUtil.fullVersion;
                Log.d("LandeDorUtil", "showNotification :title:" + title + ",content:" + body);
                TmmsInteractor.showNotification(applicationContext, title, body);
                return;
            }
            try {
                // Errors while reading or acting on the id are only printed, and handling falls
                // through to CloudMessageManager.
                String id = (String) data.getOrDefault("id", null);
                if (id != null) {
                    Logger2.log("GCM onMessageReceived id: " + id);
                    // A DWM_DATA_LEAK message stops here and is passed on nowhere.
                    if (id.equals("DWM_DATA_LEAK")) {
                        String pwmPackage = HubPackages.pwmPackage;
                        return;
                    } else if (id.equals("app_fraud_buster") && HubFeatureFlags.isIncludingCallBlock()) {
                        org.greenrobot.eventbus.EventBus.getDefault().post(new StateInfo("BLOCK", "block"));
                        org.greenrobot.eventbus.EventBus.getDefault().post(new GetYellowBookInfoEvent());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // A true result ends handling here. On false, the data is rebuilt as an intent with the
        // c2dm RECEIVE action and run in the network service.
        if (!CloudMessageManager.handleRemoteMessage(remoteMessage)) {
            String from2 = remoteMessage.getFrom();
            Map data3 = remoteMessage.getData();
            Logger2.log("GCM onMessageReceived, from: " + from2 + ", data: " + data3.toString());
            Bundle bundle = new Bundle();
            // Every value is put as a String.
            for (Map.Entry entry : (Set<Map.Entry>) data3.entrySet()) {
                bundle.putString((String) entry.getKey(), (String) entry.getValue());
            }
            Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
            intent.putExtras(bundle);
            NetworkCommunicationService.runIntentInService(this, intent);
        }
    }

    @Override // com.google.firebase.messaging.FirebaseMessagingService
    public void onMessageSent(String str) {
        Logger2.log("GCM onMessageSent: " + str);
    }

    @Override // com.google.firebase.messaging.FirebaseMessagingService
    public void onNewToken(String str) {
        Logger2.log("GCM onNewToken: " + str);
        // The registration work started here requests the token again from FirebaseMessaging
        // instead of using str; str itself is only handed to TmmsInteractor.
        RegistrationAgent.start(this);
        String fullVersion = LandeDorUtil.fullVersion;
        Log.d("LandeDorUtil", "setFcmDeviceToken:" + str);
        TmmsInteractor.setFcmDeviceToken(str);
    }

    @Override // com.google.firebase.messaging.FirebaseMessagingService
    public void onSendError(String str, Exception exc) {
        Logger2.log("GCM onSendError: " + str + ", error: " + exc);
    }
}
