package app.wifi.check;

import android.widget.PopupWindow;

import app.callblock2.CallBlockTools;
import ui.callbacks.OnDismissListener;

/**
 * The tip state of the main page that MainActivity keeps in nssPopup: the NSS entry tip (a
 * app.evrivo.ui.TipPopup in nssTipPopup) and the chatbot tip (a CallBlockTools holder whose
 * blockDao is the window, in popupHolder). The tips report a close here through onDismiss, which
 * hands it on to dismissListener (a MainActivityScrollListener of the page).
 */
public final class TipPopup implements OnDismissListener {
    public Object dismissListener;
    public boolean isNssTipShown;
    public boolean isSssTipShown;
    /** True while the chatbot tip in popupHolder is built and not closed. */
    public boolean showing;
    public Object nssTipPopup;
    public Object popupHolder;

    @Override
    public void onDismiss() {
        if (dismissListener instanceof OnDismissListener) {
            ((OnDismissListener) dismissListener).onDismiss();
        }
    }

    /** Closes every tip window this state built; a failure is printed and the rest still close. */
    public void dismiss() {
        if (nssTipPopup != null) {
            dismissWindow(((app.evrivo.ui.TipPopup) nssTipPopup).getPopupWindow());
        }
        if (popupHolder != null) {
            dismissWindow(((CallBlockTools) popupHolder).blockDao);
            showing = false;
        }
    }

    private static void dismissWindow(Object window) {
        try {
            if (window != null) {
                ((PopupWindow) window).dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
