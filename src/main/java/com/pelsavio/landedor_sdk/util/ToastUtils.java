package com.pelsavio.landedor_sdk.util;

import android.app.Application;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelsavio.landedor_sdk.R;

/** Shows a custom toast view (toast_custom_view) with a message at a chosen place. */
public final class ToastUtils {
    private static Application sApplication;

    private int gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
    private int xOffset;
    private int yOffset;

    private ToastUtils() {
    }

    public static void init(Application application) {
        sApplication = application;
    }

    public static ToastUtils make() {
        return new ToastUtils();
    }

    public ToastUtils setGravity(int gravity, int xOffset, int yOffset) {
        this.gravity = gravity;
        this.xOffset = xOffset;
        this.yOffset = yOffset;
        return this;
    }

    /** Puts the message into the view's toast_text and shows the view as a long toast. */
    public void show(View view, CharSequence message) {
        TextView text = view.findViewById(R.id.toast_text);
        if (text != null) {
            text.setText(message);
        }
        Toast toast = new Toast(sApplication != null ? sApplication : view.getContext().getApplicationContext());
        toast.setView(view);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setGravity(gravity, xOffset, yOffset);
        toast.show();
    }

    /** Root of the toast view: a RelativeLayout that is never measured wider than the screen. */
    public static final class UtilsMaxWidthRelativeLayout extends RelativeLayout {
        public UtilsMaxWidthRelativeLayout(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int maxWidth = getResources().getDisplayMetrics().widthPixels;
            int width = Math.min(MeasureSpec.getSize(widthMeasureSpec), maxWidth);
            super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST), heightMeasureSpec);
        }
    }
}
