/*
 * Coroutine body run after a scan: it posts a ScanStateEvent carrying the realtime flag and mode
 * on the default event bus. Then, only when notify is set, it picks one notification call from the
 * ordinal that ConstraintAnchorType.ordinalOf returns for mode. create copies the captured flags,
 * mode and helper into a fresh instance bound to the given continuation, and invoke runs that
 * instance's invokeSuspend at once. The body has no suspension point, so one call runs it to the
 * end.
 */
package app.hub2;

import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.coroutines.Continuation;
import kotlin.ResultKt;

import app.callback.ScamPatternHelper;
import app.coroutine.EventBus;
import app.coroutine.EventBusHolder;
import com.pelsavio.mpa.MpaUtil;
import enums.ConstraintAnchorType;
import events.ScanStateEvent;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;
import kotlin.Lazy;

public final class PostScanActionJob extends SuspendLambda implements Function2<Object, Object, Object> {
    public final boolean force;
    public final boolean realtime;
    public final ScamPatternHelper helper;
    public final int mode;
    public final boolean notify;

    /**
     * Stores the captured values; the arity 2 passed up matches the scope and continuation pair
     * that invoke receives.
     */
    public PostScanActionJob(boolean realtime, boolean force, int mode, boolean notify, ScamPatternHelper helper, Continuation completion) {
        super(2, completion);
        this.realtime = realtime;
        this.force = force;
        this.mode = mode;
        this.notify = notify;
        this.helper = helper;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new PostScanActionJob(this.realtime, this.force, this.mode, this.notify, this.helper, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object completion) {
        return ((PostScanActionJob) create((CoroutineScope) obj, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // Rethrows when the coroutine is resumed with a failed Result, before any event is posted.
        ResultKt.throwOnFailure(obj);
        // read only to make sure the bus holder is initialized
        Lazy lazyBus = EventBus.lazyInstance;
        // The event is posted whether or not notify is set; only the notification step below
        // depends on that flag.
        EventBus.post(EventBusHolder.getDefault(), new ScanStateEvent(this.realtime, this.mode));

        if (this.notify) {
            // helper.context is read only inside the matching cases, so a mode whose ordinal falls
            // to the default branch never touches the helper.
            switch (ConstraintAnchorType.ordinalOf(this.mode)) {
                case 1:
                case 2:
                    MpaUtil.refreshUpdateNotification(this.helper.context);
                    break;
                case 6:
                    MpaUtil.showBadgeNotification(this.helper.context, 4);
                    break;
                case 8:
                    MpaUtil.showBadgeNotification(this.helper.context, 3);
                    break;
                default:
                    break;
            }
        }
        return Unit.INSTANCE;
    }
}
