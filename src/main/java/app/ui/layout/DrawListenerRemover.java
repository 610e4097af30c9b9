/*
 * Unregisters the given draw listener from the view's tree observer on the next global layout;
 * ViewDrawListener schedules this, so the removal happens outside the draw callback itself.
 */
package app.ui.layout;

import android.view.View;
import android.view.ViewTreeObserver;

public final class DrawListenerRemover implements ViewTreeObserver.OnGlobalLayoutListener {
    public final ViewDrawListener drawListener;
    public final View view;

    public DrawListenerRemover(ViewDrawListener drawListener, View view) {
        this.drawListener = drawListener;
        this.view = view;
    }

    @Override
    public void onGlobalLayout() {
        view.getViewTreeObserver().removeOnDrawListener(drawListener);
    }
}
