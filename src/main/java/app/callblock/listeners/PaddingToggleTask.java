/*
 * Adjusts the top margin of the contact edit screen's content layout. Mode 0 sets it to 40 dp and
 * sets keyboardClosed to true; any other mode sets it to 0 and sets keyboardClosed to false.
 */
package app.callblock.listeners;

import android.widget.RelativeLayout;

import app.log.AppGlobals;
import app.log.Logger2;
import app.util.AppUtils;

import com.pelsavio.callblock.ui.EditScamAlertContactActivity;

public final class PaddingToggleTask implements Runnable {

    public final int mode;
    public final EditScamAlertContactActivity activity;

    public PaddingToggleTask(EditScamAlertContactActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void run() {
        EditScamAlertContactActivity activity = this.activity;

        switch (mode) {
            case 0: {
                Logger2.debug("EditScamAlertContactActivity", "expandPadding");
                // The cast requires the content layout's params to be RelativeLayout params.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) activity.contentLayout.getLayoutParams();
                // The 40 dp is converted to pixels with the app context, so the result depends on
                // screen density: at density 2.0 the margin becomes 80 px.
                int top = AppUtils.dpToPx(AppGlobals.appContext, 40.0F);
                // Only the top margin changes; the left, right and bottom margins are copied from
                // the current params.
                params.setMargins(params.leftMargin, top, params.rightMargin, params.bottomMargin);
                activity.contentLayout.setLayoutParams(params);
                activity.contentLayout.requestLayout();
                activity.keyboardClosed = true;
                return;
            }
            default: {
                String str = "collapsePadding";

                Logger2.debug("EditScamAlertContactActivity", str);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) activity.contentLayout.getLayoutParams();
                params.setMargins(params.leftMargin, 0, params.rightMargin, params.bottomMargin);
                activity.contentLayout.setLayoutParams(params);
                activity.contentLayout.requestLayout();
                activity.keyboardClosed = false;
                return;
            }
        }
    }
}
