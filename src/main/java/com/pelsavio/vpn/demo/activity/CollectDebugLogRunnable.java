/*
 * Collects a logcat dump into a text file in the app cache, zips it to external storage through
 * the activity's compressFile, then opens a chooser for an email with the zip attached. It runs on
 * whatever thread runs it; sendDebug posts it to a Handler.
 */
package com.pelsavio.vpn.demo.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.pelsavio.vpn.common.VersionInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;

final class CollectDebugLogRunnable implements Runnable {
    final CloudVpnActivity activity;

    CollectDebugLogRunnable(CloudVpnActivity cloudvpnactivity) {
        activity = cloudvpnactivity;
    }

	public void run() {
		try {
			// collect internal app logs
			String logPath = activity.getCacheDir().getAbsolutePath();
			Runtime rt = Runtime.getRuntime();
			// The -d flag makes logcat dump the buffer and exit, which ends the readLine loop;
			// without it logcat keeps streaming and the loop never returns.
			Process proc = rt.exec("logcat -d -v long");

			// save log to file
			File logFile = new File(logPath, "YAMAYO_1.5_DebugLog.txt");
			Log.d("YamatoTest", "Preparing debug log collection. file: "+ logFile.getAbsolutePath());
			// Deleting and recreating the file means each run starts from an empty file.
			if (logFile.exists()) {
				logFile.delete();
			}
			logFile.createNewFile();
			FileOutputStream fos = new FileOutputStream(logFile);
			PrintStream ps = new PrintStream(fos);
			InputStreamReader is = new InputStreamReader(proc.getInputStream());
			BufferedReader br = new BufferedReader(is);

			String line;
			// Runs until the process closes its output, copying each line as is.
			while ((line = br.readLine()) != null) {
				ps.println(line);
			}
			br.close();
			is.close();
			ps.close();
			fos.close();

			// compress internal log
			activity.compressFile(logFile.getAbsolutePath(),
					Environment.getExternalStorageDirectory()
							+ "/YAMATO_1.5_DebugLog.zip");

			// send log to email
			Intent email = new Intent(android.content.Intent.ACTION_SEND);
			email.setType("text/plain");
			// Fixed recipients, pre-filled in the mail app.
			String[] emailTo = { "dev.one@mail.example",
					"dev.two@mail.example" };
			email.putExtra(android.content.Intent.EXTRA_EMAIL, emailTo);
			email.putExtra(android.content.Intent.EXTRA_SUBJECT, "YAMATO DebugLog Version :"+VersionInfo.getFullVerString());
			email.putExtra(android.content.Intent.EXTRA_TEXT, "");

			//Attached log archive to email
			Uri uri = Uri
					.fromFile(new File(Environment.getExternalStorageDirectory(),
							"YAMATO_1.5_DebugLog.zip"));
			email.putExtra(Intent.EXTRA_STREAM, uri);

			// launch an Intent
			activity.startActivity(Intent.createChooser(email, "send email"));
			Log.d("YamatoTest", "Email debug log finished");
		} catch (IOException e2) {
			e2.printStackTrace();
		}
	}

}
