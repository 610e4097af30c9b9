/*
 * Forwards a payment-status notification tap to the Google Play subscriptions page. onCreate
 * records the notification click and cancels the notification. handleNotificationIntent then reads
 * the k_from extra and, for a grace period, a paused account or an account on hold, logs the
 * matching analytics event, clears that state's pending-popup flag in
 * PaymentStatusManager.statusStore and calls openSubscriptionsPage. That method builds the Play
 * URL, starts a view intent for it, schedules a payment status check and finishes this activity.
 * onNewIntent runs the same dispatch for intents delivered to an instance that is already running.
 */
package com.pelsavio.tmmssuite.license;

import app.log.AppGlobals;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.pelsavio.tmmspersonal.R;
import com.pelsavio.tmmssuite.service.NetworkJobManager;
import com.pelsavio.tmmssuite.tracker.FireBaseTracker;

import app.license.PaymentStatusManager;

import app.util2.AppUtils;

import app.notification.NotificationDispatcher;

public final class PlayStoreSubsJumpActivity extends AppCompatActivity {

    public final void openSubscriptionsPage(PlayStoreSubsJumpActivity activity) {
        // A null or empty SKU opens the general subscriptions list. Otherwise the link targets one
        // subscription, so SKU s1 in package p gives the subscriptions URL followed by
        // ?sku=s1&package=p.
        String skuToUse = NetworkJobManager.getInstance(AppGlobals.appContext).getSku();
        String url;
        if (skuToUse == null || skuToUse.length() == 0) {
            url = "https://play.google.com/store/account/subscriptions";
        } else {
            Context appContext = AppGlobals.appContext;
            String packageName = appContext != null ? appContext.getPackageName() : null;
            url = "https://play.google.com/store/account/subscriptions?sku=" + skuToUse + "&package=" + packageName;
        }

        Uri uri = Uri.parse(url);
        activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        // The status check is scheduled only after the Play page has been started, and finish then
        // closes this activity so back does not return to it.
        AppUtils.schedulePaymentStatusCheck();
        finish();
    }

    public final void handleNotificationIntent(Intent intent) {
        String from = intent != null ? intent.getStringExtra("k_from") : null;
        if (from == null) return;

        // Switching on hashCode narrows the match and equals confirms it, since different strings
        // can share a hash. An unmatched or null k_from returns without opening Play or finishing,
        // which leaves this activity showing its layout.
        switch (from.hashCode()) {
            case 1302359377:
                if (!from.equals("v_grace_period")) return;
                FireBaseTracker.getInstance(AppGlobals.appContext).trackPaymentStatusNotificationClick("grace_period");
                PaymentStatusManager graceManager = PaymentStatusManager.INSTANCE;
                // Each case clears only its own pending flag and leaves the other two states'
                // flags as they were.
                PaymentStatusManager.statusStore.putBoolean("isGracePeriodPopPending", false);
                openSubscriptionsPage(this);
                return;

            case 2136433257:
                if (!from.equals("v_account_paused")) return;
                FireBaseTracker.getInstance(AppGlobals.appContext).trackPaymentStatusNotificationClick("paused");
                PaymentStatusManager pausedManager = PaymentStatusManager.INSTANCE;
                PaymentStatusManager.statusStore.putBoolean("isAccountPausedPopPending", false);
                openSubscriptionsPage(this);
                return;

            case -538783558:
                if (!from.equals("v_account_hold")) return;
                FireBaseTracker.getInstance(AppGlobals.appContext).trackPaymentStatusNotificationClick("account_hold");
                PaymentStatusManager holdManager = PaymentStatusManager.INSTANCE;
                PaymentStatusManager.statusStore.putBoolean("isAccountHoldPopPending", false);
                openSubscriptionsPage(this);
                return;

            default:
                return;
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView, so this comes ahead of
        // super.onCreate.
        requestWindowFeature(1);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_svc_noandroidmarket);
        // Both the framework and the AppCompat action bar titles are blanked, and each bar is
        // null-checked because either may be absent.
        ActionBar standardActionBar = getActionBar();
        if (standardActionBar != null) {
            standardActionBar.setTitle("");
        }
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("");
        }
        Intent intentVar = getIntent();
        if (intentVar != null) {
            Bundle bundleExtras = intentVar.getExtras();
            if (bundleExtras != null) {
                // The defaults cover missing extras (id -1, not clicked, empty strings), so a
                // plain launch tracks and cancels nothing.
                int notificationId = bundleExtras.getInt("key_notification_id", -1);
                boolean isNotificationClick = bundleExtras.getBoolean("key_notification_clicked", false);
                String notificationTitle = bundleExtras.getString("key_notification_title", "");
                String notificationContent = bundleExtras.getString("key_notification_content", "");
                String clickSource = bundleExtras.getString("key_notification_click_source", "");

                // Track notification click (but not for source center clicks)
                if (isNotificationClick && !"source_center".equals(clickSource)) {
                    FireBaseTracker.getInstance(AppGlobals.appContext)
                            .trackNotiClick(notificationId, notificationTitle, notificationContent);
                }

                // Cancel notification
                if (isNotificationClick && notificationId != -1) {
                    // Cancelling needs a real id, so the -1 default skips it even when the click
                    // flag is set. Source-center clicks are not tracked but are still cancelled
                    // here.
                    NotificationDispatcher.INSTANCE.cancelNotification(notificationId);
                }
            }
        }
        // Tracking and cancelling happen only in onCreate, whereas handleNotificationIntent also
        // runs from onNewIntent.
        handleNotificationIntent(getIntent());
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleNotificationIntent(intent);
    }
}
