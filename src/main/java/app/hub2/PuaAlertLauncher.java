/*
 * Coroutine body that opens the RealtimeAlert4PUA activity for one scan finding. The constructor
 * captures the context, the history id and the scan result. create copies them into a fresh
 * instance bound to the new continuation, and invoke chains create with invokeSuspend.
 * invokeSuspend copies the package, app name, virus name, behavior and history id into intent
 * extras and starts the activity in one non-suspending step.
 */
package app.hub2;

import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.coroutines.Continuation;
import kotlin.ResultKt;

import android.content.Context;
import android.content.Intent;

import app.log.Logger2;

import com.pelsavio.tmmssuite.antimalware.scan.RealtimeAlert4PUA;


import security.scan.VirusScanResult;



import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

public final class PuaAlertLauncher extends SuspendLambda implements Function2<Object, Object, Object> {
	public final Context context;
	public final VirusScanResult scanResult;
	public final String historyId;

	public PuaAlertLauncher(Context context, String historyId, VirusScanResult virusScanResult, Continuation continuation2) {
		super(2, continuation2);
		this.context = context;
		this.scanResult = virusScanResult;
		this.historyId = historyId;
	}

	@Override
	public final Continuation create(Object obj, Continuation continuation2) {
		VirusScanResult virusScanResult = this.scanResult;
		String historyId = this.historyId;
		return new PuaAlertLauncher(this.context, historyId, virusScanResult, continuation2);
	}

	@Override
	public final Object invoke(Object obj, Object obj2) {
		return ((PuaAlertLauncher) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
	}

	@Override
	public final Object invokeSuspend(Object obj) {
		ResultKt.throwOnFailure(obj);
		VirusScanResult result = this.scanResult;
		String pkgName = result.packageName;
		String appLabel = result.appName;
		String virusName = result.virusName;
		String historyId = this.historyId;
		String indicator = result.behavior;
		int alertState = RealtimeAlert4PUA.alertState;
		Logger2.logDebug("RealtimeAlert4PUA", "launch RealtimeAlert4PUA");
		Intent intent = new Intent();
		// The values are Intent.FLAG_ACTIVITY_NEW_TASK and FLAG_ACTIVITY_CLEAR_TOP. NEW_TASK is
		// required when starting an activity from a non-Activity context.
		int flags = 268435456 | 67108864;
		intent.addFlags(flags);
		// This is Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS, so the alert does not stay in the
		// recents list.
		intent.addFlags(8388608);
		Context context = this.context;
		// The explicit class name in the app's own package makes the intent resolve only to
		// RealtimeAlert4PUA.
		intent.setClassName(context.getPackageName(), RealtimeAlert4PUA.class.getCanonicalName());
		intent.putExtra("pkg_name", pkgName);
		intent.putExtra("app_name", appLabel);
		intent.putExtra("virus_name", virusName);
		intent.putExtra("history_id", historyId);
		// The behavior value travels under the key "behavior_leak", so the receiving activity must
		// read it with that key.
		intent.putExtra("behavior_leak", indicator);
		context.startActivity(intent);
		return Unit.INSTANCE;
	}
}
