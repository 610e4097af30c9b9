/*
 * Resumes AppLog.emit after it suspends: invokeSuspend stores the resume result, sets the sign bit
 * of labelState and re-enters owner.emit with a null value and this continuation.
 */
package app.coroutine;


import app.log.AppLog;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class EmitContinuation extends ContinuationImpl {
    public Object result;
    public int labelState;
    public final AppLog owner;

    public EmitContinuation(AppLog owner, Continuation completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        labelState |= Integer.MIN_VALUE;
        return owner.emit(null, this);
    }
}
