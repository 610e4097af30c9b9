/*
 * Catches uncaught exceptions from the pattern update coroutine. It prints the stack trace and
 * reports scan event 10 with the error flag set, passing the inverse of the scanner's paused state
 * as the last flag. It then posts a ResultCode of -1 on the event bus, posts an update event and
 * reports result 10 along with the paused state.
 */
package app.scan6;

import app.coroutine.EventBus;
import app.lock.PatternUpdateManager;
import app.result.model.ResultCode;
import app.scan7.ScanManager;
import kotlin.coroutines.AbstractCoroutineContextElement;
import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.CoroutineExceptionHandler;

public final class ScanExceptionHandler extends AbstractCoroutineContextElement implements CoroutineExceptionHandler {
    public final PatternUpdateManager scanner;

    public ScanExceptionHandler(CoroutineExceptionHandler.Key key, PatternUpdateManager patternUpdateManager) {
        super(key);
        this.scanner = patternUpdateManager;
    }

    @Override // kotlinx.coroutines.CoroutineExceptionHandler
    public final void handleException(CoroutineContext context, Throwable exception) {
        exception.printStackTrace();
        ScanManager.getCallback().notifyScanEvent(false, true, 10, !this.scanner.paused);
        EventBus.getInstance().post(new ResultCode(-1));
        PatternUpdateManager.postUpdateEvent();
        PatternUpdateManager.reportUpdateResult(10, this.scanner.paused);
    }
}
