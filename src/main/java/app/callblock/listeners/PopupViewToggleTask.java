/*
 * Adds the call-check popup to the window manager or removes it, using the popup's showing flag so
 * it is not added twice or removed when absent. Mode 0 applies the popup style before adding. If
 * the add fails, it tries to remove the view and re-adds it through a window manager fetched fresh
 * from the application context, which replaces the popup's stored manager.
 */
package app.callblock.listeners;

import android.view.WindowManager;

import app.log.AppGlobals;
import app.log.Logger2;

import com.pelsavio.callblock.ui.CallCheckResultPopupView;

public final class PopupViewToggleTask implements Runnable {

    public final int mode;
    public final CallCheckResultPopupView popupView;

    public PopupViewToggleTask(CallCheckResultPopupView popupView, int mode) {
        this.mode = mode;
        this.popupView = popupView;
    }

    @Override
    public final void run() {
        CallCheckResultPopupView popupView = this.popupView;

        // Mode 0 shows the popup, any other mode hides it
        switch (mode) {
            case 0:
                if (!popupView.showing) {
                    try {
                        CallCheckResultPopupView.applyStyle(popupView);
                        // The flag is set before addView, so it stays true even when the add
                        // throws and the recovery path runs.
                        popupView.showing = true;
                        popupView.windowManager.addView(popupView.contentView, popupView.layoutParams);
                        return;
                    } catch (Exception e) {
                        try {
                            // Removing first clears a view that may already be attached; a failure
                            // here is only logged.
                            popupView.windowManager.removeView(popupView.contentView);
                        } catch (Exception e2) {
                            CallCheckResultPopupView instance = CallCheckResultPopupView.instance;
                            Logger2.error("com.pelsavio.callblock.ui.CallCheckResultPopupView", e2.getMessage());
                        }
                        try {
                            WindowManager windowManager = (WindowManager) AppGlobals.appContext.getSystemService("window");
                            popupView.windowManager = windowManager;
                            popupView.showing = true;
                            windowManager.addView(popupView.contentView, popupView.layoutParams);
                            return;
                        } catch (Exception ex) {
                            CallCheckResultPopupView instance = CallCheckResultPopupView.instance;
                            // When the retry also fails, both error messages are logged and
                            // showing stays true.
                            Logger2.error("com.pelsavio.callblock.ui.CallCheckResultPopupView", e.getMessage());
                            Logger2.error("com.pelsavio.callblock.ui.CallCheckResultPopupView", ex.getMessage());
                            return;
                        }
                    }
                }
                return;
            default:
                if (popupView.showing) {
                    // The flag is cleared before removal, so a failed removeView is swallowed and
                    // the popup still counts as hidden.
                    popupView.showing = false;
                    try {
                        popupView.windowManager.removeView(popupView.contentView);
                        return;
                    } catch (Exception ex) {
                        return;
                    }
                }
        }
    }
}
