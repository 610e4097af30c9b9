/*
 * Turns a broadcast carrying a job result into a notification that opens a screen when tapped.
 * onReceive takes the JobResult from the extras, decodes its result string with StringCodec and
 * parses the text as JSON into an immutable PmacMessage. buildPendingIntent then maps the
 * message's action name onto one of three activity targets. Processing stops with a log line when
 * parsing yields EMPTY or no pending intent can be built, so a notification is posted only for an
 * action that resolved to a target.
 */
package com.pelsavio.tmmssuite.consumer.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.pelsavio.tmmssuite.consumer.main.ui.ExtendProtection;
import com.pelsavio.tmmssuite.consumer.scanner.threat.ThreatScannerMain;
import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.core.util.DecodeException;
import com.pelsavio.tmmssuite.core.util.StringCodec;
import com.pelsavio.tmmssuite.feature.FeatureSettings;
import com.pelsavio.tmmssuite.service.JobResult;
import com.pelsavio.tmmssuite.util.ActivityHelper;
import com.pelsavio.tmmssuite.util.LogTagUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class PmacMessageReceiver extends BroadcastReceiver {
	
	private static final String logTag = LogTagUtil.getTag(PmacMessageReceiver.class);

	/**
	 * Immutable holder of the notification texts, the action name and the URL; the constructor is
	 * private and both creators pass null for message, so every instance has a null message.
	 */
	public static final class PmacMessage {
		/**
		 * Shared sentinel that parse returns on null or malformed input; callers compare against
		 * it by reference, since equals is not overridden here.
		 */
		public static final PmacMessage EMPTY = new PmacMessage(null, null, null, null, null, null);
		public final String tickerText;
		public final String contentTitle;
		public final String contentText;
		public final String action;
		public final String url;
		public final String message;
		
		/**
		 * These names must match the NOTIFICATION_ACTION string exactly, case included, because
		 * buildPendingIntent and onReceive resolve it with valueOf.
		 */
		public enum PmacAction {
			INAPPBUY,
			GOTOURL,
			APPUPD,
		}
		
		private PmacMessage(String tickerText, String contentTitle, String contentText, String action, String url, String message) {
			this.tickerText = tickerText;
			this.contentTitle = contentTitle;
			this.contentText = contentText;
			this.action = action;
			this.url = url;
			this.message = message;
			
			// Every construction logs all six fields, including the construction of EMPTY during
			// class initialisation.
			Logger.info(logTag, String.format(" PmacMessage[tickerText:%s, contentTitle:%s, contentText:%s, action:%s,url:%s, message:%s]"
					,tickerText, contentTitle, contentText, action, url, message));
		}
		/**
		 * optString returns an empty string for a missing key, so a JSON object without
		 * NOTIFICATION_ACTION still yields a non-EMPTY message whose action is "", which
		 * buildPendingIntent then rejects.
		 */
		public static final PmacMessage parse(String s) {
			if (s != null) {
				try {
					JSONObject jso = new JSONObject(s);
					return new PmacMessage(
							jso.optString("NOTIFICATION_BAR_TXT"),
							jso.optString("NOTIFICATION_EXPAND_TITLE"),
							jso.optString("NOTIFICATION_EXPAND_MSG"),
							jso.optString("NOTIFICATION_ACTION"),
							jso.optString("URL"),
							null
							);
				} catch (JSONException e) {
					// Malformed JSON falls through to EMPTY instead of propagating to the caller.
					e.printStackTrace();
				}
			}
			return PmacMessage.EMPTY;
		}
	}
	/**
	 * Returns null when the action name is unknown or empty (valueOf throws and the catch swallows
	 * it), or when APPUPD arrives with threat scanning disabled; onReceive treats null as do not
	 * notify.
	 */
	private PendingIntent buildPendingIntent(Context context, PmacMessage pmacMessage) {
		PendingIntent pi = null;
		try {
			PmacMessage.PmacAction action = PmacMessage.PmacAction.valueOf(pmacMessage.action);
			switch (action) {
				case INAPPBUY:	
					// Each action uses its own request code, so FLAG_UPDATE_CURRENT refreshes only
					// the pending intent for that same action and does not overwrite another
					// action's.
					pi = PendingIntent.getActivity(context, 107, 
							new Intent(context, ExtendProtection.class), 
							PendingIntent.FLAG_UPDATE_CURRENT
							);
					break;
				case GOTOURL: 
					// Opens the message URL in an app that can handle a browsable VIEW intent.
					pi = PendingIntent.getActivity(context, 108, 
							new Intent(Intent.ACTION_VIEW)
									.setData(Uri.parse(pmacMessage.url))
									.addCategory(Intent.CATEGORY_BROWSABLE), 
							PendingIntent.FLAG_UPDATE_CURRENT
							);
					break;
				case APPUPD:
					if (!FeatureSettings.isEnabled(context, FeatureSettings.Feature.THREAT_SCAN)) {
						Logger.info(PmacMessageReceiver.logTag, "not show since threat scan is disabled");
						// Leaves pi null, which suppresses the notification entirely.
						break;
					}
					pi = PendingIntent.getActivity(context, 109,  
							new Intent(context, ThreatScannerMain.class)
									.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
									.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
									.putExtra("updateOnStart", true), 
							PendingIntent.FLAG_UPDATE_CURRENT);
					break;	
			}
		} catch (Exception e) {
			Logger.error(logTag, "wrong action !!!");
		}
		return pi;
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		// A broadcast without extras cannot carry a JobResult, so it is ignored.
		if (context == null || intent == null || intent.getExtras() == null) {
			return;
		}
		JobResult result = JobResult.getJobResult(intent.getExtras());
		if (result != null) {
			try {
				// The job result is cast to String before decoding; a DecodeException is caught
				// below and the broadcast is dropped without a notification.
				final PmacMessage pmacMessage = PmacMessage.parse(new String(StringCodec.decode((String)result.result)));
				if (PmacMessage.EMPTY.equals(pmacMessage)) {
					Logger.error(logTag, "empty or wrong content");
					return ;
				}
				final PendingIntent pi = buildPendingIntent(context, pmacMessage);
				if (pi == null) {
					Logger.error(logTag, "no handler to pending on notification");
					return ;
				} 
			
				final NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
				// A fixed id means each new message replaces the previous notification instead of
				// stacking beside it.
				final int notiId = 34952;
				NotificationCompat.Builder notiBuilder = new NotificationCompat.Builder(context).setTicker(pmacMessage.tickerText);
				// valueOf cannot throw here, because a non-null pi from buildPendingIntent means
				// the action name already resolved.
				PmacMessage.PmacAction action = PmacMessage.PmacAction.valueOf(pmacMessage.action);
				ActivityHelper.NotificationLevel level = ActivityHelper.NotificationLevel.NOTIFICATION;
				// Update messages use the CAUTION level; the other actions keep the plain
				// NOTIFICATION level.
				if (action == PmacMessage.PmacAction.APPUPD) {
					level = ActivityHelper.NotificationLevel.CAUTION;
				}
				notiBuilder = ActivityHelper.setupNotification(level, notiBuilder, context);
				notiBuilder = ActivityHelper.setContent(notiBuilder, pmacMessage.tickerText, pmacMessage.contentText, pi);
				Notification noti = notiBuilder.build();
				// The assignment replaces any flags the builder set, leaving only auto-cancel, so
				// the notification clears once tapped.
				noti.flags = Notification.FLAG_AUTO_CANCEL;
				mNotificationManager.notify(notiId, noti);
			} catch (DecodeException e) {
				e.printStackTrace();
			}
		}
	}
}
