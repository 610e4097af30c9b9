/*
 * Overlay popup that shows a call check result over other apps. Callers set displayName and
 * resultCode, then call show or dismiss; both post a PopupViewToggleTask to the main looper.
 * applyStyle maps resultCode to a background, icon, message and color. One static instance is
 * kept: getInstance reuses it, while getNewInstance dismisses it and builds a replacement. Each
 * popup opens at a stored offset, and a drag hint appears only on the first popup ever built.
 */
package com.pelsavio.callblock.ui;

import app.log.AppGlobals;
import app.log.Logger2;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.callblock.listeners.CallCheckDismissClickListener;
import app.callblock.listeners.DraggablePopupLayout;
import app.callblock.listeners.PopupViewToggleTask;
import app.callblock4.EmergencyContactStore;
import app.util.AppUtils;

public class CallCheckResultPopupView extends View {
    public static CallCheckResultPopupView instance;
    public final DraggablePopupLayout contentView;
    public final RelativeLayout rootLayout;
    public final TextView messageView;
    public final ImageView iconView;
    public final WindowManager.LayoutParams layoutParams;
    public final RelativeLayout dragHintLayout;
    public WindowManager windowManager;
    /**
     * applyStyle shows this text only for contact-style codes; other codes show fixed strings.
     */
    public String displayName = "";
    /**
     * Code used if a caller sets none; applyStyle sends 5 to its default style.
     */
    public int resultCode = 5;
    public boolean showing = false;

    public CallCheckResultPopupView(Context context) {
        super(context);
        this.windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);

        contentView = new DraggablePopupLayout(this, context);
        rootLayout = (RelativeLayout) contentView.findViewById(2131363441);
        iconView = (ImageView) contentView.findViewById(2131362713);

        messageView = (TextView) contentView.findViewById(2131363884);
        ImageView dismissButton = (ImageView) contentView.findViewById(2131362711);

        dismissButton.setOnClickListener(new CallCheckDismissClickListener(this));

        dragHintLayout = (RelativeLayout) contentView.findViewById(2131363442);
        // The stored flag is set the first time the hint is shown, so every later construction
        // hides it.
        if (EmergencyContactStore.store.getBoolean("callblock_result_popup_drag_to_move_shown", false)) {
            dragHintLayout.setVisibility(GONE);
        } else {
            EmergencyContactStore.store.putBoolean("callblock_result_popup_drag_to_move_shown", true);
            dragHintLayout.setVisibility(VISIBLE);
        }

        // Overlay windows must use TYPE_APPLICATION_OVERLAY from API 26; older versions use
        // TYPE_PHONE.
        layoutParams = new WindowManager.LayoutParams();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        // Not focusable and not touch-modal, so touches outside reach the window below. It can
        // also appear over the lock screen and turn the screen on.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        layoutParams.gravity = Gravity.CENTER;
        // Offsets from the centered gravity, read from stored preferences; both default to 0,
        // which keeps the popup centered.
        int positionX = EmergencyContactStore.store.getInt("callDialog_position_x", 0);
        int positionY = EmergencyContactStore.store.getInt("callDialog_position_y", 0);
        layoutParams.x = positionX;
        layoutParams.y = positionY;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.format = PixelFormat.TRANSPARENT;
    }

    /**
     * Returns the current popup and creates one only when none exists; it dismisses nothing.
     */
    public static CallCheckResultPopupView getInstance() {
        if(instance == null) {
            instance = new CallCheckResultPopupView(AppGlobals.appContext);
        }
        return instance;
    }

    /**
     * Any exception from dismissing the old popup is ignored. The static field then points only at
     * the new popup.
     */
    public static CallCheckResultPopupView getNewInstance() {
        if(instance!=null) {
            try {
                instance.dismiss();
            } catch (Exception e) {}
        }
        instance = new CallCheckResultPopupView(AppGlobals.appContext);
        return instance;
    }

    /**
     * Result codes fall into these styles: 1, 101 and 1001 to 1005 show the display name; 2, 2002
     * and 2003 share one style; 10 uses that style's background, icon and color with another
     * message; 6 and 2001 each have their own. Any other code falls back to a style matching 6
     * except for its message.
     */
    public static void applyStyle(CallCheckResultPopupView instance) {
        int resultCode = instance.resultCode;
        ImageView iconView = instance.iconView;
        RelativeLayout detailsView = instance.rootLayout;
        TextView messageView = instance.messageView;
        switch (resultCode) {
            case 1:
            case 101:
            case 1001:
            case 1002:
            case 1003:
            case 1004:
            case 1005:
                detailsView.setBackground(AppGlobals.appContext.getDrawable(2131230886));
                iconView.setImageResource(2131231119);
                messageView.setText(instance.displayName);
                messageView.setTextColor(instance.getResources().getColor(2131099729));
                break;
            case 2:
            case 2002:
            case 2003:
                detailsView.setBackground(AppGlobals.appContext.getDrawable(2131230889));
                iconView.setImageResource(2131231120);
                messageView.setText(2131886616);
                messageView.setTextColor(instance.getResources().getColor(2131099746));
                break;
            case 6:
                detailsView.setBackground(AppGlobals.appContext.getDrawable(2131230888));
                iconView.setImageResource(2131231121);
                messageView.setText(2131886614);
                messageView.setTextColor(instance.getResources().getColor(2131099734));
                break;
            case 10:
                detailsView.setBackground(AppGlobals.appContext.getDrawable(2131230889));
                iconView.setImageResource(2131231120);
                messageView.setText(2131886612);
                messageView.setTextColor(instance.getResources().getColor(2131099746));
                break;
            case 2001:
                detailsView.setBackground(AppGlobals.appContext.getDrawable(2131230885));
                iconView.setImageResource(2131231118);
                messageView.setText(2131886615);
                messageView.setTextColor(instance.getResources().getColor(2131099745));
                break;
            default:
                detailsView.setBackground(AppGlobals.appContext.getDrawable(2131230888));
                iconView.setImageResource(2131231121);
                messageView.setText(2131886613);
                messageView.setTextColor(instance.getResources().getColor(2131099734));
        }
    }

    public final void show() {
        Logger2.debug(CallCheckResultPopupView.class.getCanonicalName(), "show popup with name : " + this.displayName + " and result : " + this.resultCode);
        // Posting to the main looper lets callers on any thread, such as the phone-state
        // callbacks, use this method. The toggle runs after show returns.
        new Handler(Looper.getMainLooper()).post(new PopupViewToggleTask(this, 0));
    }

    public final void dismiss() {
        // Also asynchronous, so the old popup's dismiss from getNewInstance may run after the new
        // popup already exists.
        new Handler(Looper.getMainLooper()).post(new PopupViewToggleTask(this, 1));
    }
}
