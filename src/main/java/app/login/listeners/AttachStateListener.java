/*
 * Reacts to a view being attached to or detached from its window, with kind choosing between two
 * behaviours. Kind 1 waits until the view is in a window before adding the draw listener. Kind 0
 * clears clickable and image spans from a text view when its view leaves the window. Other kinds
 * do nothing in either callback.
 */
package app.login.listeners;

import android.text.SpannableString;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.TextView;

import app.ui.layout.ViewDrawListener;

/**
 * One class for several listeners. kind selects the behaviour and the cast of target, so target
 * must be a TextView for 0 and a ViewDrawListener for 1. (The menu popups' own attach listeners
 * are AppCompat's.)
 */
public final class AttachStateListener implements View.OnAttachStateChangeListener {

    public final int kind;
    public final Object target;

    public AttachStateListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    private final void doNothingFirst(View v) {

    }

    private final void doNothingSecond(View v) {

    }

    private final void doNothingThird(View v) {

    }

    @Override
    public final void onViewAttachedToWindow(View v) {
        switch (kind) {
            case 0:
                break;
            case 1:
                v.getViewTreeObserver().addOnDrawListener((ViewDrawListener)target);
                // Removing itself here means a later re-attach does not add the draw listener a
                // second time.
                v.removeOnAttachStateChangeListener(this);
                break;
        }
    }

    @Override
    public final void onViewDetachedFromWindow(View v) {
        switch (kind) {
            case 0:
                TextView tv = (TextView)target;
                try {
                    if (tv.getText() instanceof SpannableString) {
                        SpannableString ss = (SpannableString) tv.getText();
                        int len = ss.length();
                        // getSpans returns its own array, so spans can be removed inside the loop
                        // without skipping any.
                        Object[] spans = ss.getSpans(0, len, Object.class);

                        for (Object span : spans) {
                            if (span instanceof ClickableSpan || span instanceof ImageSpan) {
                                ss.removeSpan(span);
                            }
                        }
                        // Setting the text again makes the view redisplay without the removed
                        // spans.
                        tv.setText(ss);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 1:
                // A detach before any attach unregisters the listener without ever adding the draw
                // listener.
                v.removeOnAttachStateChangeListener(this);
                break;
        }
    }
}
