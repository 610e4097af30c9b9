/*
 * Bound service that clients reach through a Messenger. Incoming messages go to an
 * IncomingHandler, which keeps the latest one in responseMessage. The integer constants are the
 * message codes that handler recognizes.
 */
package com.pelsavio.vpn.dryamato;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class CertDownloadService extends Service{
	public static final String CERT_DOWNLOAD_PATH = "https://dev-cert.cloud-gateway.example:443/1.0/certificate";
	public static final String CERT_DOWNLOAD_PARAMS =
			"authKey=YOUR_AUTH_KEY&deviceId=YOUR_DEVICE_ID&accountId=YOUR_ACCOUNT_ID&osType=2";
	private static final String TAG = CertDownloadService.class.getSimpleName();
	public static final int CHECK_CERT_EXIST = 1;
	public static final int DOWNLOAD_CERT = 2;
	public static final int SERVICE_RESPONSE_CERT_RESULT = 0;
	
    /**
     * The handler holds this service so that it can write responseMessage.
     */
    final Messenger mMessenger = new Messenger(new IncomingHandler(this));
    Message responseMessage;
    private Messenger msger;
    
	@Override
	public IBinder onBind(Intent intent) {
		return mMessenger.getBinder();
	}

	/**
	 * Concatenates lines without separators, so "a\nb" becomes "ab"; on a read error it returns
	 * what was read before the failure, and the finally block closes the reader.
	 */
	private static String getStringFromInputStream(InputStream is) {
		BufferedReader br = null;
		StringBuilder sb = new StringBuilder();
		String line;
		try {
			br = new BufferedReader(new InputStreamReader(is));
			while ((line = br.readLine()) != null) {
				sb.append(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return sb.toString();
	}
}
