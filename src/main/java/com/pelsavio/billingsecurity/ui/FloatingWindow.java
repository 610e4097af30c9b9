/*
 * LinearLayout that inflates its own layout into itself with vertical orientation and centered
 * gravity, and looks up the WindowManager from its context. It takes focus in touch mode and
 * registers itself as key listener, but onKey never consumes a key and onClick does nothing.
 * setHandler stores a Handler in a static field shared by every instance.
 */
package com.pelsavio.billingsecurity.ui;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

public class FloatingWindow extends LinearLayout implements View.OnKeyListener, View.OnClickListener {
    public final Context context;
    public final WindowManager windowManager;

    public static Handler handler;

    public final View firstButton, secondButton, closeView;

    public FloatingWindow(Context context) {
        super(context);

        this.context = context;

        inflate(context, 2131558435, this);

        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);

        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        setFocusableInTouchMode(true);
        setFocusable(true);
        setOnKeyListener(this);


        // The three child views are only looked up here; no listener is attached to them.
        firstButton = findViewById(2131362793);
        secondButton = findViewById(2131362794);
        closeView = findViewById(2131362921);
    }

    public void onClick(View view) {
    }

    public final boolean onKey(View view, int i, KeyEvent keyEvent) {
        return false;
    }

    public static void setHandler(Handler handler) {
        FloatingWindow.handler = handler;
    }
}
