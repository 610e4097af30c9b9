/*
 * Boot-time check that posts a notification asking the user to add an account when the device has
 * no Google account. checkGoogleAccountAvail posts it only when all three conditions hold: no
 * account, a supported device and a ready network. setNoGoogleAccountNotification builds the
 * notification, with a tap that opens the system add-account screen.
 */
package com.pelsavio.tmmssuite.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;

import com.pelsavio.tmmspersonal.R;
import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.util.ActivityHelper;
import com.pelsavio.tmmssuite.util.DeviceUtil;
import com.pelsavio.tmmssuite.util.DeviceUtil2;

public class BootCheck {
	public final static String TAG = ServiceConfig.makeLogTag(BootCheck.class);

	// We only care if a Google account is available.
	public static void checkGoogleAccountAvail(final Context context) {
		boolean hasAccount1 = DeviceUtil2.hasGoogleAccount(context);
		Logger.debug(TAG, "Check Google Account Result is " + hasAccount1);

		// Network readiness is checked only after the other two conditions pass. If the network is
		// not ready, nothing is posted and this method does not try again.
		if (!hasAccount1 && DeviceUtil.isDeviceSupported(context)) {
			if (DeviceUtil2.isNetworkReady(context)) {
				setNoGoogleAccountNotification(context);	// show notification;
			}
		}
	}

	/**
	 * The id is fixed, so a repeat call replaces the posted notification instead of adding a
	 * second one.
	 */
	public static int NO_GOOGLE_ACCOUNT_NOTIFICATION_ID = 1010;
	public static void setNoGoogleAccountNotification(final Context context) {
		// Request code 100 with FLAG_UPDATE_CURRENT keeps one PendingIntent for
		// Settings.ACTION_ADD_ACCOUNT and updates its extras.
		PendingIntent pendingIntent = PendingIntent.getActivity(context,
				100, new Intent(Settings.ACTION_ADD_ACCOUNT), PendingIntent.FLAG_UPDATE_CURRENT);
		NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationCompat.Builder notification = new NotificationCompat.Builder(context)
				.setTicker(context.getString(R.string.no_google_account_at_boot));
		notification.setSmallIcon(R.drawable.ico_notification_list_c2dm_error);
		notification.setWhen(System.currentTimeMillis());
		notification = ActivityHelper.buildNotification(notification,
				context.getString(R.string.no_google_account_at_boot),
				context.getString(R.string.google_account_error), pendingIntent);
		Notification nf = notification.build();
		// The assignment replaces every flag the builder set with AUTO_CANCEL alone, so a tap
		// dismisses the notification.
		nf.flags = Notification.FLAG_AUTO_CANCEL;
		notificationManager.notify(NO_GOOGLE_ACCOUNT_NOTIFICATION_ID, nf);
	}

}
