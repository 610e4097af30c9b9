/*
 * Alert variant; startLineAlert opens the URL alert under this subclass's own activity class.
 */
package com.pelsavio.tmmssuite.ext.wtp.action;

import android.content.Context;

public class RealtimeAlert4Line extends RealtimeAlert4Url {
	
	public static void startLineAlert(Context context, String url) {
		startAlertActivity(context, url, RealtimeAlert4Line.class);
	}
}
