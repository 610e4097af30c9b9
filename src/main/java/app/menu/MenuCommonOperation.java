/*
 * Shows or hides the shared options-menu items according to license state, trial status, feature
 * flags and A/B tests, and carries out the action for a tapped item. updateMenuVisibility runs a
 * series of checks in order, and later checks can override the visibility set by earlier ones.
 * handleMenuItem launches the matching screen, share sheet or store page and records telemetry,
 * returning false for ids it does not know. rateApp prefers the store app and falls back to the
 * web listing.
 */
package app.menu;

import landedor.LandeDorHelper;
import app.guard.SecurityHelper;
import app.lifecycle.LocaleMapper;
import app.license.LicenseUtils;
import app.license.PaymentStatusManager;
import app.log.Logger2;
import app.prefs.PrefsHolder;
import app.sss.FeatureFlags;
import app.sss.SssHelper;
import app.util.AppUtils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import com.pelsavio.tmmssuite.ChatSupportActivity;
import com.pelsavio.tmmssuite.ContactSupportActivity;
import com.pelsavio.tmmssuite.HelpActivity;
import com.pelsavio.tmmspersonal.R;
import com.pelsavio.tmmssuite.consumer.main.ui.RateDialogActivity;
import com.pelsavio.tmmssuite.consumer.main.ui.SettingsActivity;
import com.pelsavio.tmmssuite.consumer.uninstall.Uninstall;
import com.pelsavio.tmmssuite.service.NetworkJobManager;
import com.pelsavio.tmmssuite.service.tc.TelemetryCollectionManager;
import com.pelsavio.tmmssuite.tracker.ABTest;
import com.pelsavio.tmmssuite.tracker.FireBaseTracker;
import com.pelsavio.tmmssuite.tracker.PurchaseTracker;

public final class MenuCommonOperation {
    /**
     * Used to start every activity; the home action casts it to Activity, so it must be one when
     * that item can be tapped.
     */
    public final Context context;
    /**
     * While null or empty the feedback item is hidden, and tapping it has no URL to open.
     */
    public String feedbackUrl = null;
    /**
     * When true, a successful feedback open also finishes the hosting activity.
     */
    public boolean finishAfterOpen = false;

    public MenuCommonOperation(Context context) {
        this.context = context;
    }

    /**
     * Does nothing when the menu has no item with this id; exceptions are printed, not thrown.
     */
    public static void setMenuItemVisible(Menu menu, int id, boolean state) {
        try {
            MenuItem item = menu.findItem(id);
            if (item != null) {
                item.setVisible(state);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When the Play Store is installed and Play services are available, this opens the store app's listing and returns. Otherwise it
     * falls back to the web listing. Only the web launch catches ActivityNotFoundException.
     */
    public final void rateApp() {
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        // Both conditions must hold for the market scheme: the store package is installed and Play
        // services report SUCCESS.
        if (AppUtils.isPackageInstalled(this.context, "com.android.vending") && com.google.android.gms.common.GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this.context) == com.google.android.gms.common.ConnectionResult.SUCCESS) {
            intent.setData(Uri.parse("market://details?id=" + this.context.getApplicationContext().getPackageName()));
            intent.setPackage("com.android.vending");
            this.context.startActivity(intent);
            return;
        }
        try {
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + this.context.getApplicationContext().getPackageName()));
            // The browsable category limits the chooser to activities that accept links from a
            // browser.
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            this.context.startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            Logger2.warn("MenuCommonOperation", " no browser could be opened for rating");
        }
    }
    /**
     * Applies visibility and titles in sequence; the buy item in particular is decided by several
     * later blocks, each overriding the previous one.
     */
    public final void updateMenuVisibility(Menu menu) {
        setMenuItemVisible(menu, R.id.itemFeedBack, !TextUtils.isEmpty(feedbackUrl));
        setMenuItemVisible(menu, R.id.itemShareFb, true);
        if (!SecurityHelper.isLocaleFeatureEnabled()) {
            setMenuItemVisible(menu, R.id.itemRate, false);
        } else {
            setMenuItemVisible(menu, R.id.itemRate, true);
        }

        if (ABTest.shouldShowChatSupport() && AppUtils.isChatSupportAvailable(context)) {
            setMenuItemVisible(menu, R.id.menu_chat_support, true);
        } else {
            setMenuItemVisible(menu, R.id.menu_chat_support, false);
        }

        if (ABTest.getIsUninstallInOptionMenu()) {
            setMenuItemVisible(menu, R.id.itemUninstall, true);
        } else {
            setMenuItemVisible(menu, R.id.itemUninstall, false);
        }

        // Trial users see the premium and remove-ads title on the buy item, everyone else the
        // plain buy title.
        if (NetworkJobManager.getInstance(context).isTrial()) {
            try {
                MenuItem item = menu.findItem(R.id.itemBuy);
                if (item != null) {
                    item.setTitle(R.string.title_start_premium_remove_ad);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                MenuItem item = menu.findItem(R.id.itemBuy);
                if (item != null) {
                    item.setTitle(R.string.buy);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        // Auto-renew subscribers see buy only after the license has expired; all others always see
        // it.
        if (NetworkJobManager.getInstance(context).isAutoRenew()) {
            if (LicenseUtils.isLicenseExpired(context)) {
                setMenuItemVisible(menu, R.id.itemBuy, true);
            } else {
                setMenuItemVisible(menu, R.id.itemBuy, false);
            }
        } else {
            setMenuItemVisible(menu, R.id.itemBuy, true);
        }

        // With purchases restricted, auto-renew users lose the buy item even when expired:
        // auto-renew plus an expired license ends hidden here, though the block above showed it.
        if (FeatureFlags.isBuyRestricted()) {
            if (NetworkJobManager.getInstance(context).isAutoRenew()) {
                setMenuItemVisible(menu, R.id.itemBuy, false);
            } else {
                setMenuItemVisible(menu, R.id.itemBuy, true);
            }
        }

        // The invite item is hidden in every case.
        setMenuItemVisible(menu, R.id.itemInviteFriend, false);

        // This block runs after all the above, so it overrides the buy title and visibility and
        // hides share, rate and try-more.
        if (SecurityHelper.isCesspEnabled()) {

            MenuItem buy = menu.findItem(R.id.itemBuy);
            if (buy != null) {
                buy.setTitle(R.string.msg_MD);
                if (!NetworkJobManager.getInstance(context).isAutoRenew()) {
                    buy.setVisible(true);
                } else {
                    buy.setVisible(false);
                }
            }

            MenuItem share = menu.findItem(R.id.itemShareFb);
            if (share != null) {
                share.setVisible(false);
            }

            MenuItem rate = menu.findItem(R.id.itemRate);
            if (rate != null) {
                rate.setVisible(false);
            }

            MenuItem moreApp = menu.findItem(R.id.itemTryMore);
            if (moreApp != null) {
                moreApp.setVisible(false);
            }

        }

        // Runs last, so when this flag is on, the A/B test decides try-more even if the block
        // above hid it.
        if (SecurityHelper.isGlobalPromoEnabled()) {
            setMenuItemVisible(menu, R.id.itemTryMore, ABTest.tryMoreAppsEnabled());
        }

    }
    /**
     * Returns true for every id it handles, even when the action fails, and false otherwise so the
     * caller can fall back to its own handling.
     */
    public final boolean handleMenuItem(int itemId) {
        Intent intent;
        switch (itemId) {
            case R.id.itemBuy:
                PurchaseTracker.triggerPurchaseTrack(context, "fromMenu");
                intent = SssHelper.createPurchaseIntent(context, "menu_common", false);
                // The purchase screen opens only when no payment-status popup was shown instead;
                // the tracking and telemetry run either way.
                if (!PaymentStatusManager.showStatusPopupIfNeeded(context)) {
                    intent.putExtra("from", "tmms_menu");
                    context.startActivity(intent);
                }
                TelemetryCollectionManager.mainPageSidebarTapBuy();
                return true;

            case R.id.itemRate:
                intent = new Intent(context, RateDialogActivity.class);
                intent.putExtra("rate_extra_from", "fromManual");
                context.startActivity(intent);
                TelemetryCollectionManager.mainPageSidebarTapFeedback();
                return true;

            case R.id.itemSettings:
                intent = new Intent(context, SettingsActivity.class);
                context.startActivity(intent);
                TelemetryCollectionManager.mainPageSidebarTapSettings();
                return true;

            case R.id.itemFeedBack:
                try {
                    AppUtils.openUrl(context, feedbackUrl);
                    // The activity is finished only if the flag is set and the context really is
                    // an Activity.
                    if (finishAfterOpen && context instanceof Activity) {
                        ((Activity) context).finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Any exception from opening the URL is printed, and the tap still counts as
                // handled.
                return true;

            case R.id.itemHelp:
                intent = new Intent(context, HelpActivity.class);
                context.startActivity(intent);
                TelemetryCollectionManager.aiChatbotLaunchHelp();
                return true;

            case R.id.itemShareFb:
                intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.share_content_subject));
                // The share text is formatted with a link built from the device locale, lowercased
                // and mapped by LocaleMapper.
                intent.putExtra(Intent.EXTRA_TEXT, String.format(context.getString(R.string.share_content),
                        String.format("http://share.vendor.example/fb/redirect/app/%1$s", LocaleMapper.mapLanguage(context.getResources().getConfiguration().locale.toString().toLowerCase()))));
                // The new-task flag lets the send intent start from a context that is not an
                // Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(Intent.createChooser(intent, context.getString(R.string.share_content_chooser)));
                TelemetryCollectionManager.mainPageSidebarTapShare();
                return true;

            case R.id.itemTryMore:
                // The new-task flag lets the promotion screen start from a context that is not an
                // Activity.
                this.context.startActivity(new Intent(this.context, com.pelsavio.tmmssuite.consumer.trymoreapps.CrossPromotionActivity.class).putExtra("cross_promotion_source", "TMMS_settings").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                TelemetryCollectionManager.mainPageSidebarTapCrossPromotion();
               return true;

            case R.id.itemUninstall:
                FireBaseTracker.getInstance(context.getApplicationContext()).trackUninstallClick();
                intent = new Intent(context, Uninstall.class);
                context.startActivity(intent);
                return true;
            case R.id.menu_chat_support:
                // Stores 3 under open_chat_support_times before the support screen opens.
                PrefsHolder.preferences.putInt("open_chat_support_times", 3);
                // The LandeDor flag picks the contact-support screen over the chat screen.
                if (LandeDorHelper.landeDorEnabled) {
                    intent = new Intent(context, ContactSupportActivity.class);
                } else {
                    intent = new Intent(context, ChatSupportActivity.class);
                }
                context.startActivity(intent);
                TelemetryCollectionManager.mainPageSidebarTapSupport();
                return true;

            case android.R.id.home:
                // Throws ClassCastException if the context is not an Activity.
                AppUtils.navigateBack((Activity) context);

                return true;
        }

        return false;
    }

}
