/*
 * Turns a VpnErrorHandler error code into a text and shows it as a long toast on the thread that
 * runs it, first giving that thread a message loop if it has none.
 */
package com.pelsavio.vpn.dryamato.helper;

import android.os.Looper;
import android.widget.Toast;

final class ToastRunnable implements Runnable {
	String msg;
	int resultCode;
	final VpnErrorHandler owner;

	public ToastRunnable(VpnErrorHandler owner, int resultCode) {
		this.owner = owner;
		msg = "";
		this.resultCode = resultCode;
	}

	public void run() {
		// Toast needs a Looper on the calling thread, so one is prepared only when the thread has
		// none.
		if (Looper.myLooper() == null) {
			Looper.prepare();
		}
		// Any code without a case here keeps msg as the constructor set it.
		switch (resultCode) {
		case VpnErrorHandler.ERROR_CODE_VPN_AUTH:
			msg = "ERROR_CODE_VPN_AUTH";
			break;
		case VpnErrorHandler.ERROR_CODE_VPN_GENERIC:
			msg = "ERROR_CODE_VPN_GENERIC";
			break;
		case VpnErrorHandler.ERROR_CODE_VPN_LOOKUP:
			msg = "ERROR_CODE_VPN_LOOKUP";
			break;
		case VpnErrorHandler.ERROR_CODE_VPN_PEER_AUTH:
			msg = "ERROR_CODE_VPN_PEER_AUTH";
			break;
		case VpnErrorHandler.ERROR_CODE_VPN_UNREACHABLE:
			msg = "ERROR_CODE_VPN_UNREACHABLE";
			break;
		case VpnErrorHandler.ERROR_CODE_VPN_DOWNLOAD_CERT:
			msg = "Download CERT Fails";
			break;
		case VpnErrorHandler.ERROR_CODE_VPN_DOWNLOAD_CERT_KEY:
			msg = "Download CERT KEY Fails";
			break;
		case VpnErrorHandler.ERROR_CODE_VPN_DOWNLOAD_TOKEN:
			msg = "Download TOKEN Fails";
			break;
		
		}
		Toast.makeText(VpnErrorHandler.ctx, msg, Toast.LENGTH_LONG)
		.show();

		// Runs this thread's message loop so the toast can be handled; the call does not return
		// until the looper is quit.
		Looper.loop();
	}
}
