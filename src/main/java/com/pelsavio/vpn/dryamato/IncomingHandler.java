/*
 * Handler for a CertDownloadService's Messenger. Every message is first stored in the service's
 * responseMessage. The two certificate codes stop there, and any other code goes to the default
 * Handler handling.
 */
package com.pelsavio.vpn.dryamato;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

@SuppressLint("HandlerLeak")
class IncomingHandler extends Handler {
	final CertDownloadService service;

	IncomingHandler(CertDownloadService service) {
		this.service = service;
	}

	@Override
	public void handleMessage(Message msg) {
		this.service.responseMessage = msg;
		  switch (msg.what) {
		    case CertDownloadService.CHECK_CERT_EXIST:
		    case CertDownloadService.DOWNLOAD_CERT:
		      break;
		    default:
		      super.handleMessage(msg);
		  }
	}	
}
