package popup;

import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * A tip bubble that points at an anchor view. topInset is the status bar height (or gravity)
 * that its owner places it by; anchorMode 1 shows it under the anchor.
 */
public class TipPopupWindow extends PopupWindow implements callbacks.Dismissible {

    public final View anchor;
    public final int topInset;
    public int anchorMode;

    public TipPopupWindow(View anchor, View content, int topInset, int width) {
        super(content, width, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        this.anchor = anchor;
        this.topInset = topInset;
        setOutsideTouchable(true);
    }
}
