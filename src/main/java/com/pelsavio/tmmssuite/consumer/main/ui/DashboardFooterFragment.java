/*
 * Drives the dashboard's licence footer: one expiry or status line and one action button. Every
 * onResume calls refreshFooter. It hides the whole footer in MUP mode or for an auto-renewing
 * cessp edition. Otherwise it rebuilds the line and button from LicenseUtil, ExpiryUtil and
 * NetworkJobManager: updateLicenseStatus for cessp, updateBuyStatus for every other edition.
 * bindViews looks the views up through the host activity during onActivityCreated, so a refresh
 * needs that step done first.
 */
package com.pelsavio.tmmssuite.consumer.main.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.pelsavio.socialprivacyscanner.util.StringUtil;
import com.pelsavio.tmmspersonal.R;
import com.pelsavio.tmmssuite.consumer.antispam.AntiSpamSettings;
import com.pelsavio.tmmssuite.license.LicenseUtil;
import com.pelsavio.tmmssuite.service.MUPPreferenceHelper;
import com.pelsavio.tmmssuite.service.NetworkJobManager;
import com.pelsavio.tmmssuite.service.NetworkJobManager.LicenseInformation;
import com.pelsavio.tmmssuite.util.LogTagUtil;

import java.util.Date;

public class DashboardFooterFragment extends SherlockFragment {
    private static final String LOG_TAG = LogTagUtil
            .getTag(DashboardFooterFragment.class);
    /**
     * Set in onActivityCreated and cleared in onDetach. The footer views are found through this
     * activity, not through the fragment's own view.
     */
    TmmsSuiteComMainEntry mainActivity = null;
    Context appContext = null;
    private TextView expireDateView = null;
    private Button extendButton = null;
    private NetworkJobManager jobManager = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A retained instance keeps its fields across configuration changes. onActivityCreated
        // runs again for the new activity and rebinds the views.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Log.d(LOG_TAG, "onCreateView()");

        return inflater.inflate(R.layout.dashboard_footer, container, false);
    }

    /**
     * Gives the button its default activate label and ExtendLicenseClickListener. updateBuyStatus
     * may replace that listener later.
     */
    private void bindViews() {
        extendButton = (Button) mainActivity
                .findViewById(R.id.btn_extend_license);
        extendButton
                .setTypeface(StringUtil.getRobotoRegularFont(appContext));
        expireDateView = (TextView) mainActivity
                .findViewById(R.id.tv_expire_date);
        expireDateView.setTypeface(StringUtil
                .getRobotoLightFont(appContext));

        extendButton.setText(R.string.activate);
        extendButton.setOnClickListener(new ExtendLicenseClickListener(this));

    }

    /**
     * Cessp footer. A bizType that is null, empty or only whitespace counts as missing licence
     * information; it shows the server-unavailable text and hides the button.
     */
    private void updateLicenseStatus() {
        // Formatted with the device's short date format before it is known whether the date will
        // be shown.
        Date trialDate = LicenseUtil.getExpireDate(appContext,
                jobManager);
        String expireDateString = DateFormat.getDateFormat(appContext)
                .format(trialDate);
        LicenseInformation licInfo = (LicenseInformation) LicenseUtil
                .getLicenseInformation(new Object[]{appContext});
        Log.d(LOG_TAG, "licenseStatus.bizType: " + (licInfo != null ? licInfo.bizType : null));
        if (licInfo != null && licInfo.bizType != null
                && licInfo.bizType.trim().length() != 0) {
            extendButton.setVisibility(View.VISIBLE);
            // Only the non-auto-renew case changes the text. refreshFooter calls this method only
            // after its own cessp auto-renew check returned false.
            if (!jobManager.isAutoRenew()) {
                expireDateView.setTextColor(getResources().getColor(
                        R.color.dashboard_txt_ar_orange));
                extendButton.setText(R.string.activate);
                // The same formatted date goes into either the expired wording or the expiring
                // wording.
                if (LicenseUtil.isExpired(appContext)) {
                    expireDateView.setText(String.format(
                            getResources().getString(R.string.expired_date),
                            expireDateString));
                } else {
                    expireDateView.setText(String.format(
                            getResources().getString(R.string.expire_date),
                            expireDateString));
                }
            }
        } else {
            expireDateView.setTextColor(getResources().getColor(
                    R.color.dashboard_txt_grey));
            expireDateView.setText(getResources().getString(
                    R.string.server_unavailable_title));
            extendButton.setVisibility(View.GONE);
        }
    }

    /**
     * Footer for non-cessp editions. The colour picked from the expiring-soon check is a default
     * that later branches may override.
     */
    private void updateBuyStatus() {

        boolean isTrialDateBefore8 = ExpiryUtil.isExpiringSoon(appContext);

        if (isTrialDateBefore8) {
            expireDateView.setTextColor(getResources().getColor(
                    R.color.dashboard_txt_ar_orange));
            // Replaces the listener set in bindViews. Nothing here swaps it back when the licence
            // stops expiring soon; only a later bindViews restores ExtendLicenseClickListener.
            extendButton.setOnClickListener(new ExpiringSoonClickListener(this));
        } else {
            expireDateView.setTextColor(getResources().getColor(
                    R.color.dashboard_txt_grey));
        }
        LicenseInformation licenseStatus = (LicenseInformation) LicenseUtil
                .getLicenseInformation(new Object[]{appContext});
        Log.d(LOG_TAG, "licenseStatus.bizType: " + (licenseStatus != null ? licenseStatus.bizType : null));
        // Unlike updateLicenseStatus, only null and the exact empty string count as missing here,
        // so a whitespace-only bizType still shows the button.
        if (licenseStatus != null && licenseStatus.bizType != null
                && !"".equals(licenseStatus.bizType)) {

            extendButton.setVisibility(View.VISIBLE);
            extendButton
                    .setBackgroundResource(R.xml.btn_buy_activate);
            extendButton.setTextColor(getResources().getColor(
                    R.color.dashboard_txt_white));
            if (jobManager.isTrial()) {
                Log.d(LOG_TAG, "isTrial, btnEntend.setText(buy_activite)");
                extendButton.setText(R.string.buy_activite);
            } else {
                Log.d(LOG_TAG,
                        "is not Trial, btnEntend.setText(renew_activite)");
                extendButton.setText(R.string.renew_activite);
            }

            boolean isAutoRenew = jobManager.isAutoRenew();
            // Example: a full licence that is neither expired nor expiring soon hides the button.
            // The same licence inside the expiring-soon window keeps the button visible.
            if (isAutoRenew || LicenseUtil.isFullLicense(jobManager)) {
                Log.d(LOG_TAG, "isAutoRenew || isFullLicense");
                if (!LicenseUtil.isExpired(appContext)) {
                    if (!isTrialDateBefore8) {
                        // auto-renew or full license, not expired and not
                        // expiring soon: the button is not shown
                        extendButton.setVisibility(View.GONE);
                    }
                }
            }

            // Expired takes priority over auto-renew. Auto-renew hides the button and shows the
            // activated text in grey. Otherwise the expiry date appears in the colour chosen at
            // the top.
            if (LicenseUtil.isExpired(appContext)) {
                Log.d(LOG_TAG, "is Expired, show Expired");
                expireDateView.setText(R.string.premium_features_expired_dashboard);
                expireDateView.setTextColor(getResources().getColor(
                        R.color.dashboard_txt_ar_orange));
            } else if (jobManager.isAutoRenew()) {
                Log.d(LOG_TAG, "is not Expired && isAutoRenew, show Activated");
                extendButton.setVisibility(View.GONE);
                expireDateView.setText(R.string.activated);
                expireDateView.setTextColor(getResources().getColor(
                        R.color.dashboard_txt_grey));
            } else {
                Log.d(LOG_TAG,
                        "is not Expired && is not AutoRenew, show Expire_date:xx-xx-xxxx");
                Date trialDate = LicenseUtil.getExpireDate(appContext,
                        jobManager);
                String expireDateString = DateFormat.getDateFormat(appContext)
                        .format(trialDate);
                expireDateView.setText(String.format(
                        getResources().getString(R.string.expire_date),
                        expireDateString));
            }
        } else {
            expireDateView.setTextColor(getResources().getColor(
                    R.color.dashboard_txt_grey));
            expireDateView.setText(getResources().getString(
                    R.string.server_unavailable_title));
            extendButton.setVisibility(View.GONE);
        }

    }

    void refreshFooter() {
        // Returns early during fragment transitions, when the views may not belong to a live
        // activity.
        if (!this.isAdded() || this.isDetached()) {
            return;
        }

        // Hides the whole footer view, not single widgets. Nothing in this class makes it visible
        // again.
        boolean isNeedHide = MUPPreferenceHelper.getInstance(appContext).isMupMode() || (AntiSpamSettings.isCesspEdition() && NetworkJobManager.getInstance(appContext).isAutoRenew());
        if (isNeedHide) {
            View footerView = getView();
            footerView.setVisibility(View.GONE);
            Log.d(LOG_TAG, "remove the footer fragment");
        } else {
            if (AntiSpamSettings.isCesspEdition()) {
                updateLicenseStatus();
            } else {
                updateBuyStatus();
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Log.d(LOG_TAG, "onActivityCreated()");
        // The cast requires the host activity to be TmmsSuiteComMainEntry.
        mainActivity = (TmmsSuiteComMainEntry) this.getActivity();
        appContext = mainActivity.getApplicationContext();
        jobManager = NetworkJobManager.getInstance(appContext);
        bindViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(LOG_TAG, "onResume()");
        refreshFooter();
    }

    @Override
    public void onDetach() {
        // Only the activity reference is cleared; appContext is the application context and is
        // kept.
        mainActivity = null;
        super.onDetach();
    }

}
