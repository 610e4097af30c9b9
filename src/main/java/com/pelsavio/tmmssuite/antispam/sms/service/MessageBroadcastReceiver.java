/*
 * Receives ordered SMS broadcasts, groups the PDUs in the intent by sender and joins each sender's
 * message bodies, then passes the result to one ScanListener through a shared DataMap. While
 * holding the listener's lock, onReceive stores the sender-to-text map and the receiver itself
 * under KEY_MESSAGE and KEY_RECEIVER. It then sets the map on the listener, calls execute, removes
 * both keys and calls cleanup.
 */
package com.pelsavio.tmmssuite.antispam.sms.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

import com.pelsavio.tmmssuite.core.base.DataKey;
import com.pelsavio.tmmssuite.core.base.DataMap;
import com.pelsavio.tmmssuite.antimalware.scan.ScanListener;
import com.pelsavio.tmmssuite.core.sys.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * Handler for broadcast receiving.
 */
public class MessageBroadcastReceiver extends BroadcastReceiver {
    /**
     * Key under which onReceive exposes this receiver to the listener only for the length of one
     * execute call.
     */
    public static final DataKey<BroadcastReceiver> KEY_RECEIVER = new DataKey<BroadcastReceiver>(
            "KeyReceiver");
    public static final DataKey<Map<String, String>> KEY_MESSAGE = new DataKey<Map<String, String>>(
            "KeyMessage");
    private DataMap dataMap;
    private ScanListener handler;

    public MessageBroadcastReceiver(ScanListener handler, DataMap dataMap) {
        Logger.info("Message blocker construct!");
        this.handler = handler;
        this.dataMap = dataMap;
    }

    /**
     * Returns an empty map when the intent has no extras or no pdus entry; otherwise each PDU's
     * body is appended to its sender's text in PDU order, so parts "Hel" and "lo" from one number
     * become a single entry "Hello", and a null sender is filed under the empty string.
     */
    private static Map<String, String> extractMessages(Intent intent) {
        Map<String, String> messages = new HashMap<String, String>();
        Bundle bundle = intent.getExtras();

        if (null != bundle && bundle.containsKey("pdus")) {
            Object[] messageObjects = (Object[]) bundle.get("pdus");
            if (null != messageObjects) {
                SmsMessage[] sms = new SmsMessage[messageObjects.length];
                for (int i = 0; i < messageObjects.length; ++i) {
                    sms[i] = SmsMessage.createFromPdu((byte[]) messageObjects[i]);

                    String msgAddress = sms[i].getOriginatingAddress();
                    if (null == msgAddress) {
                        Logger.error("Empty msgAddress!!");
                        msgAddress = "";
                    }
                    // Do message synthesize.
                    String content = messages.get(msgAddress);
                    if (content == null) {
                        messages.put(msgAddress, sms[i].getMessageBody());
                    } else {
                        messages.put(msgAddress,
                                content + sms[i].getMessageBody());
                    }
                }
            }
        }
        return messages;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.info("Receive new Message broadcast, isOrdered: "
                + isOrderedBroadcast());
        // Unordered broadcasts are ignored, and so are a null context, intent or action; messages
        // are extracted only after these checks pass.
        if (isOrderedBroadcast() && context != null && intent != null
                && intent.getAction() != null) {
            // Invoke handler.
            Map<String, String> msg = extractMessages(intent);
            int size = msg.size();
            if (size > 1) {
                Logger.debug("Receive more than one SMS at the same time! " + size);
            }

            if (handler != null) {
                // Locking on the listener makes receivers that share it run their set, execute,
                // delete and cleanup steps one at a time instead of interleaving them on the
                // DataMap.
                synchronized (handler) {
                    dataMap.set(KEY_MESSAGE, msg);
                    dataMap.set(KEY_RECEIVER, this);
                    handler.setDataMap(dataMap);
                    handler.execute();

                    dataMap.del(KEY_MESSAGE);
                    dataMap.del(KEY_RECEIVER);
                    handler.cleanup();
                }
            }
        }
    }
}
