package com.pelsavio.tmmssuite.wtp.accessibility;

import android.accessibilityservice.AccessibilityService;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import app.log.AppGlobals;

import com.pelsavio.android.base.accessibility.ChildAccessibilityBase;
import com.pelsavio.tmmspersonal.R;

/**
 * Base of the Web Guard handlers (browser, messaging apps, SMS) that TmA11yService runs. Adds the
 * toast that tells the user an app is protected, shown once per app (see shouldShowToast).
 */
public abstract class BaseAccessibility extends ChildAccessibilityBase {

	public BaseAccessibility(AccessibilityService service, int workOnSdk) {
		super(service, workOnSdk);
	}

	public static void tryShowToast(String pkgName) {
		final Context context = AppGlobals.appContext;
		if (context == null || pkgName == null || !shouldShowToast(pkgName)) {
			return;
		}
		CharSequence label = pkgName;
		try {
			PackageManager pm = context.getPackageManager();
			ApplicationInfo info = pm.getApplicationInfo(pkgName, 0);
			label = pm.getApplicationLabel(info);
		} catch (PackageManager.NameNotFoundException e) {
			// the package name stands in for its label
		}
		final String text = context.getString(R.string.wtp_a11y_protected_toast, label);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
