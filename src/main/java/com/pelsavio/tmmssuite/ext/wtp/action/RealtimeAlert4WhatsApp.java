package com.pelsavio.tmmssuite.ext.wtp.action;

import android.content.Context;

public class RealtimeAlert4WhatsApp extends RealtimeAlert4Url {

	public static void startWhatsAppAlert(Context context, String url) {
		startAlertActivity(context, url, RealtimeAlert4WhatsApp.class);
	}
}
