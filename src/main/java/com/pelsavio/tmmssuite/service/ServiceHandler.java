/*
 * Hands each message posted to the given looper's queue to the network service's intent
 * dispatcher, so intents are handled one at a time on that looper's thread.
 */
package com.pelsavio.tmmssuite.service;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public final class ServiceHandler extends Handler {
    public final NetworkCommunicationService service;

    public ServiceHandler(NetworkCommunicationService communicationService, Looper looper) {
        super(looper);
        this.service = communicationService;
    }

    @Override // android.os.Handler
    public final void handleMessage(Message message) {
        // message.obj must hold an Intent; any other object makes this cast throw.
        Intent intent = (Intent) message.obj;
        NetworkCommunicationService.dispatchIntent(this.service, intent);
    }
}
