package com.pelsavio.tmmssuite.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.log.Logger2;

/**
 * Takes the jobs that the network service hands back to itself (sendBroadCast2Service) and starts
 * the service again with them, so they run on its handler thread.
 */
public class NetworkCommunicationReceiver extends BroadcastReceiver {
	private static final String TAG = ServiceConfig.makeLogTag(NetworkCommunicationReceiver.class);

	@Override
	public void onReceive(Context context, Intent intent) {
		if (context == null || intent == null || intent.getAction() == null) {
			return;
		}
		Logger2.debug(TAG, "restart service for " + intent.getAction());
		NetworkCommunicationService.runIntentInService(context, new Intent(intent));
	}
}
