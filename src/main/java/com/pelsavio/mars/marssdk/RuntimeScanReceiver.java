/*
 * Logs package install, removal and replacement broadcasts by appending one tagged line per event
 * to a status file on external storage, and mirrors each line to the debug log.
 */
package com.pelsavio.mars.marssdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class RuntimeScanReceiver extends BroadcastReceiver {
    private static final String TAG = "RuntimeScanReceiver";
    /**
     * Resolved once when the class loads, so every receiver instance appends to the same file.
     */
    private static final File statusFile = new File(Environment.getExternalStorageDirectory(), "marssdk_status");
	public void SaveStatus(String tag, String info) {
		try{
			// The true argument opens in append mode, so lines from earlier broadcasts are kept.
			FileWriter writer = new FileWriter(statusFile, true);
			// For example, an install of package data "package:a.b" produces the line
			// "[Install]:package:a.b".
			String msg = "[" + tag + "]:" + info;
			writer.write(msg + "\n");
			writer.flush();
			Log.d(TAG, msg);
		} catch (IOException e) {
			Log.e(TAG, "Write marssdk_status file error, " + e.getMessage());
		}
	}
	
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // An update can match more than one of these checks if the system sends several
        // broadcasts, so one logical change can produce several lines.
        if (action.equals(Intent.ACTION_PACKAGE_ADDED) || action.equals(Intent.ACTION_PACKAGE_INSTALL)) {
        	SaveStatus("Install", intent.getDataString());
        }
        
        if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
        	SaveStatus("Uninstall", intent.getDataString());
        }
        
        if (intent.getAction().equals(Intent.ACTION_PACKAGE_REPLACED)) {
        	SaveStatus("Replace", intent.getDataString());
        }
    }
}
