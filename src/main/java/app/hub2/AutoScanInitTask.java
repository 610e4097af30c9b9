/*
 * Coroutine body that asks ScanManager for an on-demand scan only when no scan is already running.
 * Before the request it turns on concern-count updates, marks MitaRixChecker ready and stores a
 * source tag, and after it sets the notify mode. create builds a fresh instance for each launch
 * and drops the scope argument. invoke chains create and invokeSuspend, and invokeSuspend finishes
 * in a single step without suspending.
 */
package app.hub2;

import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.coroutines.Continuation;
import kotlin.ResultKt;

import app.permission.util.SystemUtils;
import app.scan7.ScanManager;
import app.sylaria.MitaRixChecker;



import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

/**
 * Like AutoScanPatternSetup, but also sets MitaRixChecker.ready and tags the scan
 * "auto_scan_init".
 */
public final class AutoScanInitTask extends SuspendLambda implements Function2<Object, Object, Object> {
	@Override
	public final Continuation create(Object obj, Continuation continuation2) {
		// Arity 2 matches Function2's scope and continuation parameters; the scope object is not
		// kept.
		return new AutoScanInitTask(2, continuation2);
	}

	@Override // kotlin.jvm.functions.Function2
	public final Object invoke(Object obj, Object obj2) {
		return ((AutoScanInitTask) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
	}

	@Override
	public final Object invokeSuspend(Object obj) {
		// Rethrows the failure if the coroutine resumed with a failed result, so the scan logic
		// never runs on an error.
		ResultKt.throwOnFailure(obj);
		// While a scan is in progress every step below is skipped, including the tag and the
		// notify-mode change.
		if (!ScanManager.isScanning()) {
			MitaRixChecker.setConcernsCountUpdate(true);
			MitaRixChecker.ready = true;
			// The tag is written before pullOnDemand, so the request can read it as its source
			// label.
			androidx.transition.y_2.e = "auto_scan_init";
			ScanManager.pullOnDemand();
			SystemUtils.notifyMode = 1;
		}
		return Unit.INSTANCE;
	}

	public AutoScanInitTask(int i, Continuation continuation2) {
		super(i, continuation2);
	}
}
