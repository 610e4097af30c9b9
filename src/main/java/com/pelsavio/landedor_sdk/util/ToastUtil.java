/*
 * Builds a toast from the custom layout, filling in an icon and a message, with a short-toast
 * shortcut that picks a success or failure icon.
 */
package com.pelsavio.landedor_sdk.util;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelsavio.landedor_sdk.R;

/** Toasts in the app's style: an icon and a message in toast_custom_view. */
public final class ToastUtil {
    public enum ContentType { SUCCESS, ERROR }

    private ToastUtil() {
    }

    public static void showTmmsStyleToast(Context context, int iconRes, String message, int duration) {
        View view = View.inflate(context, R.layout.toast_custom_view, null);
        ImageView image = view.findViewById(R.id.toast_image);
        image.setImageResource(iconRes);
        TextView text = view.findViewById(R.id.toast_text);
        text.setText(message);
        // Created on the application context so the toast does not reference the calling activity.
        Toast toast = new Toast(context.getApplicationContext());
        toast.setView(view);
        toast.setDuration(duration);
        // Shown 260 pixels above the bottom edge, centered horizontally.
        toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 260);
        toast.show();
    }

    public static void showToast(Context context, String message, ContentType type) {
        // Only ERROR picks the failure icon; SUCCESS or a null type gets the success icon.
        int icon = type == ContentType.ERROR ? R.drawable.ic_save_failed : R.drawable.ic_save_success;
        showTmmsStyleToast(context, icon, message, Toast.LENGTH_SHORT);
    }
}
