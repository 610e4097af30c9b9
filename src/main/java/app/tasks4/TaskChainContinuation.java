/*
 * Adapter whose two untyped fields mean different things in each role: as a completion callback,
 * operation is a FutureLink and callback a ResultFuture; as a transform, callback holds a charset
 * name.
 */
package app.tasks4;

import future.CompletionCallback;
import app.future.FutureLink;
import future.ResultFuture;
import app.future.ResultTransform;
import app.net.frame.AccountClickListener;
import app.scan.apps.PromptInfo;

import java.nio.charset.Charset;

public final class TaskChainContinuation implements ResultTransform, CompletionCallback {
    public final Object operation;
    public final Object callback;

    public TaskChainContinuation(Object operation, Object callback) {
        this.operation = operation;
        this.callback = callback;
    }

    @Override
    public void onCompleted(Exception exception, Object result, PromptInfo promptInfo) {
        FutureLink link = (FutureLink) this.operation;
        // The link target is completed first; if that throws, the thrown exception replaces the
        // null one and goes on to the callback future together with the result.
        if (exception == null) {
            try {
                link.target.complete(null, result, null);
            } catch (Exception e) {
                exception = e;
            }
        }
        ((ResultFuture) this.callback).complete(exception, result, promptInfo);
    }

    @Override
    public Object then(Object task) {
        AccountClickListener accountClickListener = (AccountClickListener) task;
        String charsetName = (String) this.callback;
        // A null name passes a null charset to decode, while an unknown name makes Charset.forName
        // throw.
        return accountClickListener.decode(charsetName != null ? Charset.forName(charsetName) : null);
    }
}
