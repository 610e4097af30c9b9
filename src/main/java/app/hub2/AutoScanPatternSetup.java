/*
 * Coroutine body that starts an on-demand scan through ScanManager unless one is already running.
 * It enables concern-count updates and records a source tag first, then requests the scan, then
 * sets the notify mode. create builds a new instance with arity 2 for each launch and ignores the
 * scope. invoke runs create followed by invokeSuspend, which completes in one step with no
 * suspension points.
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

public final class AutoScanPatternSetup extends SuspendLambda implements Function2<Object, Object, Object> {
    @Override
    public final Continuation create(Object obj, Continuation continuation2) {
        return new AutoScanPatternSetup(2, continuation2);
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        return ((AutoScanPatternSetup) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // A failed resume result is rethrown here before any scan state is changed.
        ResultKt.throwOnFailure(obj);
        // Nothing happens while a scan is running, so a second request never replaces the tag of
        // the current one.
        if (!ScanManager.isScanning()) {
            MitaRixChecker.setConcernsCountUpdate(true);
            // The tag is set before the request so the scan can be attributed to this entry point.
            androidx.transition.y_2.e = "auto_scan_pattern";
            ScanManager.pullOnDemand();
            SystemUtils.notifyMode = 1;
        }
        return Unit.INSTANCE;
    }

    public AutoScanPatternSetup(int i, Continuation continuation2) {
        super(i, continuation2);
    }
}
