package app.timer;

import android.widget.TextView;

import java.util.concurrent.atomic.AtomicLong;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

import app.callblock3.ViewUtils;

import app.manager.holder.RowAnimator;

import app.coroutine.Continuation2;

public final class ExecutingLabelUpdater extends B9.j_2 implements Function2 {
    public final PrivacyViewHolder state;

    public ExecutingLabelUpdater(PrivacyViewHolder state, Continuation2 completion) {
        super(2, completion);
        this.state = state;
    }

    @Override
    public final Continuation2 create(Object value, Continuation2 completion) {
        return new ExecutingLabelUpdater(state, completion);
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        // Builds a fresh instance per call so each run gets its own continuation.
        return ((ExecutingLabelUpdater) create((CoroutineScope) p1, (Continuation2) p2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        // Checked before touching the view so a failed result never updates the label.
        ViewUtils.throwOnFailure($result);
        PrivacyViewHolder $this$run = state;
        // rowAnimator must be a RowAnimator whose backgroundOne is a TextView, or this throws
        // ClassCastException.
        TextView textView = (TextView) ((RowAnimator) $this$run.rowAnimator).backgroundOne;
        // Milliseconds to seconds as a float, e.g. 1500 gives "Executing: 1.5s" and 2000 gives
        // "2.0s".
        String text = "Executing: " + ((float) ((AtomicLong) $this$run.elapsedMillis).get() / 1000.0F) + "s";
        textView.setText(text);
        return Unit.INSTANCE;
    }
}
