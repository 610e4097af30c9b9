/*
 * Kotlin Function1 callback that runs one of three handlers on TmmsSuiteComMainEntry, chosen by
 * the action number given at construction. Action 0 handles an account check result for the
 * pending request. Action 1 inspects a purchase list to decide whether to open the account setup
 * dialog. Any other action hands an account event to handleFirstLaunch. Every branch casts the
 * argument to the type it expects and returns Unit.INSTANCE.
 */
package com.pelsavio.tmmssuite.consumer.main.ui;

import android.content.Intent;
import android.text.TextUtils;

import com.android.billingclient.api.Purchase;
import com.pelsavio.tmmssuite.consumer.createaccount.ui.SetUpAccountDialog;
import com.pelsavio.tmmssuite.service.NetworkJobManager;

import app.billing.BillingManager;
import app.crash2.AccountCheckResult;
import app.crash2.AccountEvent;
import app.crash2.AppAuthManager;
import app.log.AppGlobals;
import app.log.Logger2;
import app.util.AppUtils;

import java.util.HashSet;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class MainEntryCallback implements Function1<Object, Unit> {
    public final int action;
    public final TmmsSuiteComMainEntry entry;

    public MainEntryCallback(TmmsSuiteComMainEntry entry, int number) {
        this.action = number;
        this.entry = entry;
    }

    @Override
    public final Unit invoke(Object obj) {
        TmmsSuiteComMainEntry self = this.entry;
        switch (this.action) {
            case 0: {
                AccountCheckResult result = (AccountCheckResult) obj;
                String pendingTag = self.pendingTag;
                // Results whose tag does not match the entry's pending tag are ignored, so answers
                // to earlier requests do nothing; a null pendingTag also skips the whole branch.
                if (pendingTag != null && pendingTag.equals(result.tag)) {
                    NetworkJobManager networkManager = NetworkJobManager.getInstance(self);
                    // Only a successful, error-free result leads to registration; otherwise the
                    // dialog is still dismissed and the account-info or deep-link step below still
                    // runs.
                    if (!result.error && result.success) {
                        String licenseKey = result.licenseKey;
                        // With neither a license key nor an auth key there is nothing to register
                        // with, so the license transfer dialog opens instead.
                        if (TextUtils.isEmpty(licenseKey) && TextUtils.isEmpty(result.authKey)) {
                            self.showLicenseTransferDialog(false);
                        } else {
                            if (!AppAuthManager.initialized.get()) {
                                AppAuthManager.initialized.set(true);
                            }
                            // The third argument is true when only the auth key is present and the
                            // license key is empty.
                            networkManager.startRegisterWithExistLicense(true, true, TextUtils.isEmpty(licenseKey));
                        }
                    }
                    self.mainUiHelper.dismiss();
                    String deepLinkToken = com.bumptech.glide.c_2.e();
                    if (TextUtils.isEmpty(deepLinkToken)) {
                        AppAuthManager.needsAccountReload = true;
                        AppAuthManager.queryAccountInfo();
                    } else {
                        AppUtils.handleDeepLinkToken(deepLinkToken);
                    }
                    // Logged after every result with a matching tag, including failed ones.
                    Logger2.info("SSS_DEEP_LINK", "auto sign-in with deep link token succ.");
                }
                return Unit.INSTANCE;
            }
            case 1: {
                List purchaseList = (List) obj;
                HashSet allowedUtmSources = TmmsSuiteComMainEntry.allowedUtmSources;
                // allAcknowledged starts true and turns false at the first unacknowledged
                // purchase; autoRenewEnabled turns true at the first auto-renewing purchase.
                boolean allAcknowledged = true;
                boolean autoRenewEnabled;
                int i;
                if (purchaseList != null && !purchaseList.isEmpty()) {
                    for (i = 0; i < purchaseList.size(); i++) {
                        if (!((Purchase) purchaseList.get(i)).isAcknowledged()) {
                            allAcknowledged = false;
                            break;
                        }
                    }
                    autoRenewEnabled = false;
                } else {
                    autoRenewEnabled = true;
                }
                if (purchaseList != null && !purchaseList.isEmpty()) {
                    for (i = 0; i < purchaseList.size(); i++) {
                        if (((Purchase) purchaseList.get(i)).isAutoRenewing()) {
                            autoRenewEnabled = true;
                            break;
                        }
                    }
                }
                // The setup dialog opens only for a non-empty list with an unacknowledged or
                // auto-renewing purchase and none of the conflict, billing, login or
                // pending-verify flags set. Example: two purchases, both acknowledged, one
                // auto-renewing, no flags set. Then allAcknowledged is true and autoRenewEnabled
                // is true, so the test is false and the dialog starts with request code 4002.
                if (purchaseList == null || purchaseList.isEmpty() || ((allAcknowledged && !autoRenewEnabled) || self.conflictFound || self.conflictNeedsResolve || BillingManager.enabled || NetworkJobManager.getInstance(AppGlobals.appContext).isLogin() || AppAuthManager.pendingVerify)) {
                    return Unit.INSTANCE;
                }
                Intent intent = new Intent(self, SetUpAccountDialog.class);
                self.startActivityForResult(intent, 4002);
                return Unit.INSTANCE;
            }
            default: {
                AccountEvent event = (AccountEvent) obj;
                HashSet allowedUtmSources = TmmsSuiteComMainEntry.allowedUtmSources;
                self.handleFirstLaunch();
                return Unit.INSTANCE;
            }
        }
    }
}
