/*
 * Drives the license area of the main screen: license text, footer link, renew button, expired
 * icon and an expiry popup. refreshViews is the entry point: it picks showPurchasedLicenseDate or
 * showTrialOrExpiredState, may call showPopup, and ends with updateABTestFooter. The other methods
 * read its abTestFooterActive flag so they leave the test colors in place. lastPopupTime is static
 * and so shared by every instance. The view and service fields are dereferenced directly and must
 * be assigned before refreshViews runs.
 */
package com.pelsavio.tmmssuite.consumer.main.ui;

import com.pelsavio.tmmspersonal.R;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.text.SpannableString;
import android.text.format.DateFormat;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.log.Logger2;
import app.guard.SecurityHelper;
import app.license.LicenseUtils;
import app.guide.listener.DebouncedClickListener;
import app.nss.NssStatus;
import app.receiver.ClickDispatcher;
import app.util.AppUtils;

import com.pelsavio.tmmssuite.service.NetworkJobManager;
import com.pelsavio.tmmssuite.service.PreferenceHelper;
import com.pelsavio.tmmssuite.tracker.ABTest;
import com.pelsavio.tmmssuite.tracker.FooterColor;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class MainUiHost {
    public static final String logTag = Logger2.tag(MainUiHost.class);

    // Static fields
    public static long lastPopupTime = 0L;

    // Instance fields
    public View popupView;
    /**
     * Set once showPopup displays the popup; while it is true, shouldShowPopup returns true
     * whatever the elapsed time.
     */
    public boolean popupShowing;
    public View footerView;
    public ImageView expiredIcon;
    public TextView footerText;
    public TextView licenseText;
    public Button renewButton;
    public Context context;
    public Resources resources;
    public NetworkJobManager jobManager;
    public MainActivity activity;
    /**
     * True while updateABTestFooter's test styling is applied. The other methods then skip their
     * license text color changes so that styling is not overwritten.
     */
    public boolean abTestFooterActive;

    /**
     * Returns true when the popup is already showing, or when more than 10 days have passed since
     * lastPopupTime. With the initial value 0 the elapsed time is the full epoch offset, so the
     * first check passes.
     */
    public final synchronized boolean shouldShowPopup() {
        if (popupShowing) return true;
        long elapsed = System.currentTimeMillis() - lastPopupTime;
        return elapsed > 10L * 24 * 3600 * 1000; // 864,000,000ms = 10 days
    }

    public final synchronized void refreshViews() {
        // With Cessp enabled and auto-renew on, the footer and icon are hidden and the method
        // returns here. Neither the popup logic nor updateABTestFooter runs in this case.
        if (SecurityHelper.isCesspEnabled() && NetworkJobManager.getInstance(context).isAutoRenew()) {
            footerView.setVisibility(View.INVISIBLE);
            expiredIcon.setVisibility(View.INVISIBLE);
            Logger2.debug(logTag, "remove the footer fragment");
            return;
        } else {
            // Resets the footer link, renew button and card background to their defaults before
            // the branches below adjust them.
            footerText.setVisibility(View.VISIBLE);
            renewButton.setVisibility(View.GONE);

            if (activity != null)
                activity.findViewById(R.id.id_card_info).setBackgroundResource(R.drawable.btn_card_mid_bg);

            if (SecurityHelper.isCesspEnabled())
                showPurchasedLicenseDate();
            else
                showTrialOrExpiredState();

            int remainingDays = LicenseExpiryHelper.getRemainingDays(activity);
            // The popup is considered only for an unexpired, non-auto-renewing license with 1 to
            // 30 days left. For example, 12 days left passes, while 0 or 45 days hides the popup
            // view.
            if (!LicenseUtils.isLicenseExpired(context)
                    && remainingDays > 0 && remainingDays <= 30
                    && !NetworkJobManager.getInstance(context).isAutoRenew()) {
                Logger2.info(logTag, "mPopupShowingBeforeRotate: " + popupShowing);
                if (shouldShowPopup()) {
                    showPopup(remainingDays);
                }
            } else {
                popupView.setVisibility(View.GONE);
            }
        }
        // Runs after the colors above are set, and restyles only when the test footer state
        // changes.
        updateABTestFooter("refreshViews");
    }

    /**
     * Writes the license text for the Cessp case, formatting the expiry date with the device's
     * date format.
     */
    public final void showPurchasedLicenseDate() {
        Date expireDate = LicenseUtils.getExpireDate(context, jobManager);
        java.text.DateFormat df = DateFormat.getDateFormat(context);
        String dateString = df.format(expireDate);

        NetworkJobManager.LicenseInformation licenseStatus = LicenseUtils.getLicenseStatus2(context);
        Logger2.debug(logTag, "licenseStatus.bizType: " + licenseStatus.bizType);

        footerText.setTextColor(context.getResources().getColor(R.color.license_text_color));

        // A null or blank business type shows skus_not_found and hides the footer link; trim makes
        // a whitespace-only value count as blank.
        if (licenseStatus.bizType == null || licenseStatus.bizType.trim().length() == 0) {
            if (!abTestFooterActive)
                licenseText.setTextColor(resources.getColor(R.color.license_text_trial_color));
            licenseText.setText(resources.getString(R.string.skus_not_found));
            footerText.setVisibility(View.GONE);
            return;
        }

        footerText.setVisibility(View.VISIBLE);

        // When reached from refreshViews this test always holds, because the Cessp plus auto-renew
        // case returned earlier. With auto-renew on, the license text is left unchanged.
        if (!jobManager.isAutoRenew()) {
            if (!abTestFooterActive)
                licenseText.setTextColor(resources.getColor(R.color.license_text_set_color));
            footerText.setText(underlinedText(R.string.unlock_full_version));

            if (LicenseUtils.isLicenseExpired(context)) {
                licenseText.setText(String.format(resources.getString(R.string.link_title_expired_date), dateString));
                // showExpireDate may replace the text just set, using a fixed day-month-year
                // format, when its PreferenceHelper check holds.
                showExpireDate(expireDate, R.string.link_title_expired_date);
            } else {
                licenseText.setText(String.format(resources.getString(R.string.link_title_expire_date), dateString));
                showExpireDate(expireDate, R.string.link_title_expire_date);
            }
        }
    }

    /**
     * Builds the non-Cessp footer state in layers, where later steps overwrite the click listener,
     * texts and visibility chosen earlier. The final Nss block overrides footer and renew
     * visibility for every earlier outcome.
     */
    public final void showTrialOrExpiredState() {
        // True when LicenseExpiryHelper judges the license to expire within 90 days.
        boolean isExpiringLicense = LicenseExpiryHelper.isLicenseExpiringWithin(90, context);

        if (!ABTest.isOptTrialMode(context))
            expiredIcon.setVisibility(View.INVISIBLE);

        // This is the default click target. It is replaced below for an expiring license and again
        // by showMoreAppsButton, and the last assignment wins.
        footerText.setOnClickListener(new DebouncedClickListener(new MainThirdClickListener(this)));

        if (context != null)
            footerText.setTextColor(context.getResources().getColor(R.color.license_text_color));

        if (isExpiringLicense) {
            if (!abTestFooterActive)
                licenseText.setTextColor(resources.getColor(R.color.license_text_set_color));
            footerText.setOnClickListener(new DebouncedClickListener(new MainUiButtonClickListener(this)));
        } else {
            if (!abTestFooterActive)
                licenseText.setTextColor(resources.getColor(R.color.license_text_trial_color));
        }

        NetworkJobManager.LicenseInformation licenseStatus = LicenseUtils.getLicenseStatus2(context);
        Logger2.debug(logTag, "licenseStatus.bizType: " + licenseStatus.bizType);

        // Only null or the exact empty string count as missing here, unlike
        // showPurchasedLicenseDate. A whitespace-only bizType therefore takes the else branch.
        if (licenseStatus.bizType == null || "".equals(licenseStatus.bizType)) {
            if (!abTestFooterActive)
                licenseText.setTextColor(resources.getColor(R.color.license_text_trial_color));
            licenseText.setText(resources.getString(R.string.skus_not_found));
            footerText.setVisibility(View.GONE);
        } else {
            footerText.setVisibility(View.VISIBLE);

            if (jobManager.isTrial()) {
                Logger2.debug(logTag, "isTrial, btnEntend.setText(buy_activite)");
                // In opt trial mode, the action is labeled activate and stays on the underlined
                // footer link. Otherwise it is feature_buy_renew on the renew button, with the
                // right-edge card background.
                int resId = ABTest.isOptTrialMode(activity) ? R.string.activate : R.string.feature_buy_renew;
                footerText.setText(underlinedText(resId));
                renewButton.setText(resId);

                if (ABTest.isOptTrialMode(activity)) {
                    footerText.setVisibility(View.VISIBLE);
                    renewButton.setVisibility(View.GONE);
                    if (activity != null)
                        activity.findViewById(R.id.id_card_info).setBackgroundResource(R.drawable.btn_card_mid_bg);
                } else {
                    footerText.setVisibility(View.GONE);
                    renewButton.setVisibility(View.VISIBLE);
                    activity.findViewById(R.id.id_card_info).setBackgroundResource(R.drawable.btn_card_right_bg);
                }
            } else {
                Logger2.debug(logTag, "is not Trial, btnEntend.setText(renew_activite)");
                footerText.setText(underlinedText(R.string.feature_renew));
                renewButton.setText(R.string.feature_renew);
            }

            if (!NssStatus.INSTANCE.isNss()) {
                // Outside Nss, an auto-renewing or free license that is neither expired nor within
                // 90 days of expiry gets the more apps link and no expired icon.
                if (jobManager.isAutoRenew() || LicenseUtils.isFreeLicense(jobManager)) {
                    Logger2.debug(logTag, "isAutoRenew || isFullLicense");
                    if (!LicenseUtils.isLicenseExpired(context) && !isExpiringLicense) {
                        showMoreAppsButton();
                        expiredIcon.setVisibility(View.GONE);
                    }
                }
            }
            if (LicenseUtils.isLicenseExpired(context)) {
                Logger2.debug(logTag, "is Expired, show Expired");
                int skuMode = ABTest.getPurchaseSkusDisplayMode();
                // Display mode 1 with opt trial shows only the expired icon. Every other
                // combination shows the expired text and the renew button in place of the footer
                // link.
                if (ABTest.isOptTrialMode(activity) && skuMode == 1) {
                    licenseText.setVisibility(View.INVISIBLE);
                    expiredIcon.setVisibility(View.VISIBLE);
                } else {
                    licenseText.setVisibility(View.VISIBLE);
                    licenseText.setText(R.string.link_title_expired);
                    expiredIcon.setVisibility(View.INVISIBLE);
                    footerText.setVisibility(View.GONE);
                    renewButton.setVisibility(View.VISIBLE);
                    activity.findViewById(R.id.id_card_info).setBackgroundResource(R.drawable.btn_card_right_bg);
                }
                if (!abTestFooterActive)
                    licenseText.setTextColor(resources.getColor(R.color.license_text_set_color));
            } else if (jobManager.isAutoRenew()) {
                Logger2.debug(logTag, "is not Expired && isAutoRenew, show Activated");
                // Unlike the guarded call above, this call also runs in Nss and for a license
                // expiring within 90 days.
                showMoreAppsButton();
                licenseText.setVisibility(View.VISIBLE);
                licenseText.setText(R.string.was_activated);
                if (!abTestFooterActive)
                    licenseText.setTextColor(resources.getColor(R.color.license_text_trial_color));
            } else {
                Logger2.debug(logTag, "is not Expired && is not AutoRenew, show Expire_date:xx-xx-xxxx");
                // The remaining case is unexpired and not auto-renewing, so the expiry date is
                // shown and may be rewritten by showExpireDate.
                Date expireDate = LicenseUtils.getExpireDate(context, jobManager);
                java.text.DateFormat df = DateFormat.getDateFormat(context);
                String dateString = df.format(expireDate);
                licenseText.setVisibility(View.VISIBLE);
                licenseText.setText(String.format(resources.getString(R.string.link_title_expire_date), dateString));
                showExpireDate(expireDate, R.string.link_title_expire_date);
            }
        }

        // Nss decides last and overrides every branch above, including skus_not_found. An expired
        // license shows the renew button labeled feature_renew; otherwise the underlined renew
        // footer link is shown.
        if (NssStatus.INSTANCE.isNss()) {
            if (LicenseUtils.isLicenseExpired(context)) {
                if (footerText != null) footerText.setVisibility(View.GONE);
                if (renewButton != null) {
                    renewButton.setVisibility(View.VISIBLE);
                    renewButton.setText(R.string.feature_renew);
                }
            } else {
                if (footerText != null) {
                    footerText.setVisibility(View.VISIBLE);
                    footerText.setText(underlinedText(R.string.feature_renew));
                }
                if (renewButton != null) renewButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows the expiry popup only when the activity is running and the 10-day rule allows it.
     */
    public final synchronized void showPopup(int remainingDays) {
        if (!activity.isRunning()) return;
        if (!shouldShowPopup()) return;

        View closeBtn = popupView.findViewById(R.id.id_image_close);
        closeBtn.setVisibility(View.GONE);

        TextView msgText = popupView.findViewById(R.id.nli_text_message);
        TextView progressText = popupView.findViewById(R.id.nli_text_progress_percent);
        progressText.setVisibility(View.GONE);

        // Exactly 1 day picks the singular string and any other count the plural one, both
        // formatted with the count. For example, 7 gives the plural text with 7.
        int resId = (remainingDays == 1) ? R.string.license_expiration_block : R.string.license_expiration_block_plural;
        msgText.setText(resources.getString(resId, remainingDays));

        popupView.setVisibility(View.VISIBLE);
        // Storing the time in the static field starts the 10-day wait for every instance, and
        // popupShowing keeps later refreshes showing the popup.
        lastPopupTime = System.currentTimeMillis();
        popupShowing = true;

        // A single dispatcher instance, wrapped in a debounce, handles taps on both the popup and
        // its action view when that view exists.
        ClickDispatcher dispatcher = new ClickDispatcher(this, 27);
        popupView.setOnClickListener(new DebouncedClickListener(dispatcher));
        View actionView = popupView.findViewById(R.id.popup_action);
        if (actionView != null) actionView.setOnClickListener(new DebouncedClickListener(dispatcher));
    }

    /**
     * Turns the footer into the underlined more apps link with its own color and an
     * AnalyticsClickListener, replacing any listener set earlier.
     */
    public final void showMoreAppsButton() {
        // Skipped entirely when global promo is enabled but tryMoreApps is not.
        if (SecurityHelper.isGlobalPromoEnabled() && !ABTest.tryMoreAppsEnabled()) return;

        if (PreferenceHelper.getInstance(context).isTelstra()) {
            String lang = AppUtils.getLanguage(context);
            // Languages are matched by substring of the lower-cased language string, checked in
            // order. vi, tr, fr, es or de give 12, pt gives 10 and ru gives 8, in scaled pixels;
            // any other language keeps the current size.
            if (lang.toLowerCase(Locale.ENGLISH).contains("vi")
                    || lang.toLowerCase(Locale.ENGLISH).contains("tr")
                    || lang.toLowerCase(Locale.ENGLISH).contains("fr")
                    || lang.toLowerCase(Locale.ENGLISH).contains("es")
                    || lang.toLowerCase(Locale.ENGLISH).contains("de")) {
                footerText.setTextSize(12.0f);
            } else if (lang.toLowerCase(Locale.ENGLISH).contains("pt")) {
                footerText.setTextSize(10.0f);
            } else if (lang.toLowerCase(Locale.ENGLISH).contains("ru")) {
                footerText.setTextSize(8.0f);
            }
        }

        footerText.setText(underlinedText(R.string.menu_item_more_great_apps));

        footerText.setTextColor(context.getResources().getColor(R.color.more_apps_text_color));

        footerText.setOnClickListener(new DebouncedClickListener(new AnalyticsClickListener(this)));
    }

    /**
     * Acts only when the PreferenceHelper flag read here is set; otherwise the text set by the
     * caller stays.
     */
    public final void showExpireDate(Date expireDate, int titleResId) {
        boolean isTelstra = PreferenceHelper.getInstance(context).isTelstra();
        boolean isExpired = LicenseUtils.isLicenseExpired(context);
        if (isTelstra) {
            SimpleDateFormat sdf;
            // A German default locale gets dots as separators and all others get dashes, both in
            // day, month, year order. An unexpired license uses keep_protect_text instead of the
            // given title.
            if (Locale.getDefault().getLanguage().equals("de")) {
                sdf = new SimpleDateFormat("dd.MM.yyyy");
            } else {
                sdf = new SimpleDateFormat("dd-MM-yyyy");
            }
            String dateString = sdf.format(expireDate);
            if (!isExpired) {
                licenseText.setText(String.format(resources.getString(R.string.keep_protect_text), dateString));
            } else {
                licenseText.setText(String.format(resources.getString(titleResId), dateString));
            }
        }
    }

    /**
     * Wraps the whole string in one UnderlineSpan, from index 0 to its length, with no span flags.
     */
    public final SpannableString underlinedText(int resId) {
        String text = resources.getString(resId);
        SpannableString spanned = new SpannableString(text);
        spanned.setSpan(new UnderlineSpan(), 0, text.length(), 0);
        return spanned;
    }

    /**
     * Switches between the test footer style and the default style only when the state changes.
     * Nothing happens without an activity.
     */
    public final void updateABTestFooter(String tag) {
        if (activity != null) {
            View header = activity.findViewById(R.id.id_card_info);
            com.pelsavio.tmmssuite.tracker.FooterColor footer = ABTest.getFooterColor();
            boolean shouldBeTest = false;

            // The test style applies only when a footer color config exists and the license is
            // expired.
            if (footer != null && LicenseUtils.isLicenseExpired(context))
                shouldBeTest = true;

            Logger2.log("updateABTest for " + tag + ", bNeedChangeToTestFooter: " + shouldBeTest + ", mABTestFooter: " + abTestFooterActive);
            // Returning when nothing changes means repeated refreshes do not reapply colors,
            // margins or padding.
            if (shouldBeTest == abTestFooterActive) return;

            if (shouldBeTest) {
                abTestFooterActive = true;
                header.setBackground(new ColorDrawable(footer.backgroundColor));
                footerText.setTextColor(footer.textColor);
                licenseText.setTextColor(footer.textColor);

                // The popup margin is adjusted only if the popup is visible at this moment: -6dp
                // for the test style, -10dp for the default. A popup shown later keeps its current
                // margin.
                if (popupView.getVisibility() == View.VISIBLE) {
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) popupView.getLayoutParams();
                    params.bottomMargin = AppUtils.dpToPx(context, -6.0F);
                    popupView.setLayoutParams(params);
                }

                // Test style padding is 16dp on the sides and 13dp top and bottom; the default
                // below uses 18dp top and 9dp bottom.
                header.setPadding(AppUtils.dpToPx(context, 16.0f), AppUtils.dpToPx(context, 13.0f),
                        AppUtils.dpToPx(context, 16.0f), AppUtils.dpToPx(context, 13.0f));
            } else {
                abTestFooterActive = false;
                header.setBackgroundResource(R.drawable.btn_card_mid_bg);
                footerText.setTextColor(resources.getColor(R.color.license_text_color));
                licenseText.setTextColor(resources.getColor(R.color.license_text_set_color));

                if (popupView.getVisibility() == View.VISIBLE) {
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) popupView.getLayoutParams();
                    params.bottomMargin = AppUtils.dpToPx(context, -10.0F);
                    popupView.setLayoutParams(params);
                }

                header.setPadding(AppUtils.dpToPx(context, 16.0f), AppUtils.dpToPx(context, 18.0f),
                        AppUtils.dpToPx(context, 16.0f), AppUtils.dpToPx(context, 9.0f));
            }

            Logger2.trace("updateABTest for " + tag + ", mABTestFooter changed to " + abTestFooterActive);
        }
    }
}
