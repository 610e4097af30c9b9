/*
 * Handles three kinds of click in the shortcut activity, chosen by the action code given at
 * construction. Code 0 opens the popup menu anchored at the back button, 1 starts the purchase
 * flow from the pay guard shortcut, and any other code finishes the activity.
 */
package app.evrivo.ui;

import android.content.Intent;
import android.view.ContextThemeWrapper;
import android.view.MenuInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPopupHelper;

import app.alert.handler.DefaultAppHandler;
import app.license.PaymentStatusManager;
import app.sss.SssHelper;
import app.melrolin.DetectionManager;
import com.pelsavio.billingsecurity.ui.EvriVoShortCutActivity;
import com.pelsavio.tmmssuite.consumer.R;

public final class EvriVoShortcutListener implements View.OnClickListener {
    public final EvriVoShortCutActivity activity;

    public EvriVoShortcutListener(EvriVoShortCutActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    public final int action;

    @Override
    public final void onClick(View view) {
        EvriVoShortCutActivity activity = this.activity;
        switch (action) {
            case 0:
                ImageView image = activity.backButton;
                // The popup uses the AppTheme_PopupOverlay style. The menu resource is inflated
                // into the MenuBuilder held by DetectionManager, and its MenuPopupHelper shows it.
                ContextThemeWrapper popup = new ContextThemeWrapper(activity, R.style.AppTheme_PopupOverlay);

                DetectionManager popupMenuHandler = new DetectionManager(popup, image);
                MenuInflater inflater = activity.getMenuInflater();
                int id = R.menu.popup_menu;
                inflater.inflate(id, (MenuBuilder) popupMenuHandler.appContext);
                MenuPopupHelper menuPopupHelper = (MenuPopupHelper) popupMenuHandler.alarmManager;

                // The popup is shown only when it is not already open. Without an anchor view,
                // show() throws IllegalStateException before any attempt to show it.
                menuPopupHelper.show();
                popupMenuHandler.alarmPendingIntent = new com.bumptech.glide.g_2((Object) activity, 5);
                popupMenuHandler.timerReceiver = new DefaultAppHandler(16);
                break;
            case 1:
                String tag = EvriVoShortCutActivity.TAG;
                // The purchase intent carries pay_guard_shortcut as its source and evrivo_shortcut
                // as the from extra.
                Intent intent = SssHelper.createPurchaseIntent(activity, "pay_guard_shortcut", false);
                intent.putExtra("from", "evrivo_shortcut");

                // The purchase screen opens only when showStatusPopupIfNeeded returns false;
                // otherwise the click ends here.
                if (!PaymentStatusManager.showStatusPopupIfNeeded(activity)) {
                    activity.startActivity(intent);
                }
                break;
            // Any action other than 0 or 1, not just 2, closes the activity.
            default:
                String finnishTag = EvriVoShortCutActivity.TAG;
                activity.finish();
                break;
        }
    }
}
