/*
 * Dismisses the call-check result popup it was built with when the view is clicked; it keeps no
 * state beyond that popup reference.
 */
package app.callblock.listeners;

import android.view.View;

import com.pelsavio.callblock.ui.CallCheckResultPopupView;

public final class CallCheckDismissClickListener implements View.OnClickListener {

    public final CallCheckResultPopupView popupView;

    public CallCheckDismissClickListener(CallCheckResultPopupView popupView) {
        this.popupView = popupView;
    }

    @Override
    public void onClick(View v) {
        popupView.dismiss();
    }
}
