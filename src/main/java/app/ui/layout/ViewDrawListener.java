/*
 * Runs a task once, right after a view is first drawn: onDraw posts the HandlerTask to the front
 * of the main looper's queue and registers a DrawListenerRemover that unregisters this listener on
 * the next layout pass.
 */
package app.ui.layout;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewTreeObserver;

import app.task3.HandlerTask;

import java.util.concurrent.atomic.AtomicReference;

public final class ViewDrawListener implements ViewTreeObserver.OnDrawListener {
    public final HandlerTask callback;
    /**
     * Bound to the main looper, so the callback runs on the UI thread whichever thread built this
     * listener.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final AtomicReference<View> viewRef;

    public ViewDrawListener(View view, HandlerTask handlerTask) {
        viewRef = new AtomicReference<>(view);
        this.callback = handlerTask;
    }

    @Override
    public void onDraw() {
        // Only the first draw is handled; the view reference is cleared afterwards.
        View andSet = viewRef.getAndSet(null);
        // getAndSet makes the claim atomic, so further onDraw calls that arrive before the removal
        // takes effect find null and return without running the callback again.
        if (andSet == null) {
            return;
        }
        andSet.getViewTreeObserver().addOnGlobalLayoutListener(new DrawListenerRemover(this, andSet));
        handler.postAtFrontOfQueue(callback);
    }
}
