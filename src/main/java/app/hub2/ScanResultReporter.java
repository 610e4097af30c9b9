/*
 * Coroutine body that passes one scan result to two billing trackers. For results that are not
 * external, it first updates BillingCheckManager's list and its static origin cache, which happens
 * only when the manager exists and ForegroundMonitor has started. It then sends a ScanEvent to
 * BillingAppHelper. The two steps sit in separate try blocks, so a failure in the first still lets
 * the second run. invokeSuspend finishes without suspending.
 */
package app.hub2;

import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.coroutines.Continuation;
import kotlin.ResultKt;

import android.text.TextUtils;

import app.log.AppGlobals;
import app.billing2.BillingAppHelper;
import app.monitor.BillingCheckManager;
import app.scan5.AppOriginInfo;
import app.scan5.ScanEvent;
import app.scan5.VersionedTag;
import app.task4.ForegroundMonitor;



import security.scan.VirusScanResult;

import app.mars.AppUrlInfo;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

public final class ScanResultReporter extends SuspendLambda implements Function2<Object, Object, Object> {
	public final VirusScanResult scanResult;

	public ScanResultReporter(VirusScanResult virusScanResult, Continuation continuation2) {
		super(2, continuation2);
		this.scanResult = virusScanResult;
	}

	@Override
	public final Continuation create(Object obj, Continuation continuation2) {
		// A new instance carries the same result with the new continuation.
		return new ScanResultReporter(this.scanResult, continuation2);
	}

	@Override // kotlin.jvm.functions.Function2
	public final Object invoke(Object obj, Object obj2) {
		return ((ScanResultReporter) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
	}

	@Override
	public final Object invokeSuspend(Object obj) {
		ResultKt.throwOnFailure(obj);
		VirusScanResult result = this.scanResult;
		// External results skip both tracker updates entirely.
		if (!result.isExternal) {
			BillingCheckManager aware = BillingCheckManager.getInstance(AppGlobals.appContext);
			// The list update runs only after the foreground monitor has started; BillingAppHelper
			// below does not need that.
			if (aware != null && ForegroundMonitor.started) {
				try {
					// An empty or null package name skips the update. A null marsResult throws
					// inside the try, and the exception is printed.
					if (!TextUtils.isEmpty(result.packageName)) {
						VersionedTag tagInfo = new VersionedTag();
						tagInfo.tagName = result.packageName;
						String billingFlag = result.marsResult.billingFlag;
						// A billing flag of "1" records tag version 1 and caches the app's origin
						// details.
						if (billingFlag != null && billingFlag.equals("1")) {
							tagInfo.tagVersion = 1;
							aware.updateList(tagInfo);
							AppOriginInfo originInfo = new AppOriginInfo();
							originInfo.packageName = result.packageName;
							originInfo.billingAppCode = 1;
							AppUrlInfo appUrlInfo = result.marsResult;
							originInfo.originType = appUrlInfo.type;
							originInfo.originLabel = appUrlInfo.label;
							originInfo.originUrl = appUrlInfo.url;
							originInfo.originUrlWeb = appUrlInfo.urlWeb;
							// The manager instance is used as the lock when writing its shared
							// static cache.
							synchronized (aware) {
								BillingCheckManager.cache.put(originInfo.packageName, originInfo);
							}
						} else {
							int statusCode = result.marsResult.statusCode;
							// Only status 404 or 200 records version 0; any other status, such as
							// 500, leaves the list untouched.
							if (statusCode == 404 || statusCode == 200) {
								tagInfo.tagVersion = 0;
								aware.updateList(tagInfo);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			BillingAppHelper instance = BillingAppHelper.getInstance();
			if (instance != null) {
				try {
					if (!TextUtils.isEmpty(result.packageName)) {
						ScanEvent scanEvent = new ScanEvent();
						scanEvent.label = result.packageName;
						// iconRes is 1 only for a 404 status on an unprotected app. A 200 status,
						// or a 404 on a protected app, gives 0.
						if (result.marsResult.statusCode != 404 || BillingAppHelper.isProtected(result)) {
							scanEvent.iconRes = 0;
						} else {
							scanEvent.iconRes = 1;
						}
						instance.updateRequest(scanEvent);
					}
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}
		}
		return Unit.INSTANCE;
	}
}
