/*
 * Reports which activity or app is in the foreground by asking the ActivityManager for the single
 * most recent running task. Both lookups catch any exception, including the one thrown by an empty
 * task list, and then return null.
 */
package com.pelsavio.vpn.dryamato;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.util.List;

@SuppressLint("NewApi")
public class ActivityStatus {

	/**
	 * Returns the class name of the top activity of the most recent task; getRunningTasks(1) gives
	 * at most one entry, so index 0 is the only one read.
	 */
	public static String getCurrentForegroundActivity(Context context) {
		String className = null;
		try {
			ActivityManager manager = (ActivityManager) context.getSystemService("activity");
			List<ActivityManager.RunningTaskInfo> tasks = manager.getRunningTasks(1);
			Log.v("charon_ui", "Current activity: "
					+ tasks.get(0).topActivity.getClassName());
			ComponentName topActivity = tasks.get(0).topActivity;
			className = tasks.get(0).topActivity.getClassName();
			Log.v("charon_ui", "Current top application:" + topActivity.getPackageName());
			
		} catch(Exception e) {
			e.printStackTrace();
			className = null;
		}
		return className;
	}

	public static String getCurrentForegroundApp(Context context) {
		String className = null;
		try {
			ActivityManager manager = (ActivityManager) context.getSystemService("activity");
			List<ActivityManager.RunningTaskInfo> tasks = manager.getRunningTasks(1);
			Log.v("charon_ui", "Current activity: "
					+ tasks.get(0).topActivity.getClassName());
			
			// Above SDK 20 the name comes from the first running app process instead of from the
			// task's base activity package.
			if (Build.VERSION.SDK_INT > 20) {
				ActivityManager.RunningAppProcessInfo process =  manager.getRunningAppProcesses().get(0);
				className = process.processName;
			} else{
				className = tasks.get(0).baseActivity.getPackageName();
			}
			
			Log.v("charon_ui", "Current top application:" + className);
		} catch(Exception e) {
			e.printStackTrace();
		}
		return className;
	   }	
	
	@SuppressLint("NewApi")
	public static String getCurrentTopAppPkg(Context c) {
	   	String className = null;
	   	Log.e("DEBUG", "getCurrentTopAppPkg SDK ver:" + Build.VERSION.SDK_INT);
	   	return className;
	};	
}
