/*
 * For any broadcast it receives, reads the IMSI through SimInfoUtils and stores it in AppSettings.
 * The intent's action is only logged and is never checked.
 */
package com.pelsavio.tmmssuite.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.settings.AppSettings;
import com.pelsavio.tmmssuite.util.SimInfoUtils;

public class C2DMRegistSuccessReceiver extends BroadcastReceiver {
	public final static String TAG = ServiceConfig.makeLogTag(C2DMRegistSuccessReceiver.class);

	@Override
	public void onReceive(final Context context, Intent intent) {
		Logger.debug(TAG, "receive broadcast: " + intent.getAction());

		updateSIMCardInfo(context);
	}

	public void updateSIMCardInfo(final Context context) {
		// Whatever getImsi returns is stored without any filtering.
		String imsi = SimInfoUtils.getImsi(context);
		Logger.debug(TAG, "update imsi to "+imsi);
		AppSettings.setImsi(imsi);
	}
}
