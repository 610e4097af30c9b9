/*
 * Handler whose handleMessage matches no case, so every message is dropped. Posted Runnables still
 * run, because Handler runs a message's callback without calling handleMessage.
 */
package com.pelsavio.vpn.demo.activity;

import android.os.Handler;
import android.os.Message;

final class CloudVpnHandler extends Handler {

    CloudVpnHandler() {
    }

    public void handleMessage(Message message) {
        switch(message.what) {
        	default:
        		break;
        }
    }
}
