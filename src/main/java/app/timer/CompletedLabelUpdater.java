/*
 * A coroutine block that writes the elapsed time in seconds, as "Completed: …s", into the
 * backgroundOne TextView of the held PrivacyViewHolder's row animator. create copies the block
 * with a new continuation. invoke builds that copy and runs it at once with Unit, so each launch
 * gets its own instance sharing the same holder.
 */
package app.timer;

import kotlin.coroutines.jvm.internal.SuspendLambda;

import kotlin.ResultKt;
import android.widget.TextView;

import java.util.concurrent.atomic.AtomicLong;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;


import app.manager.holder.RowAnimator;

import kotlin.coroutines.Continuation;

public final class CompletedLabelUpdater extends SuspendLambda implements Function2<Object, Object, Object> {
    public final PrivacyViewHolder state;

    public CompletedLabelUpdater(PrivacyViewHolder state, Continuation completion) {
        super(2, completion);
        this.state = state;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new CompletedLabelUpdater(state, completion);
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        return ((CompletedLabelUpdater) create((CoroutineScope) p1, (Continuation) p2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        // Rethrows a failure passed in as the resume result before the view is touched.
        ResultKt.throwOnFailure($result);
        PrivacyViewHolder $this$run = state;
        TextView textView = (TextView) ((RowAnimator) $this$run.rowAnimator).backgroundOne;
        // The division is done in floats, so 1500 ms shows as "Completed: 1.5s".
        String text = "Completed: " + ((float) ((AtomicLong) $this$run.elapsedMillis).get() / 1000.0F) + "s";
        textView.setText(text);
        return Unit.INSTANCE;
    }
}
