/*
 * Handles clicks on the ExtendProtection screen by a kind number fixed at construction, and it
 * changes state only on that ExtendProtection instance. Kinds 0 and 1 view the EULA and LGLPriv
 * detail URLs. Kind 2 expands the notification area. Kind 3 opens a link or sends up to two
 * selected plans to PurchasePremSupportIntro, and kind 4 signs the user in or queries credentials.
 * Kind 5 opens InputAKActivity, and any other kind starts authentication or LicenseExtend
 * depending on login state.
 */
package com.pelsavio.tmmssuite.consumer.main.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import app.crash2.AccountUtils;
import app.crash2.AppAuthManager;
import app.guard.SecurityHelper;
import app.log.AppGlobals;
import app.log.Logger2;
import app.manager.holder.PlanViewHolder;
import app.util.AppUtils;
import com.pelsavio.mpa.MpaUtil;
import com.pelsavio.tmmssuite.consumer.license.ui.InputAKActivity;
import com.pelsavio.tmmssuite.consumer.login.ui.Login;
import com.pelsavio.tmmssuite.tracker.FireBaseTracker;
import common.CommonUtils;

import java.util.ArrayList;

public final class ExtendProtectionClickListener implements View.OnClickListener {
    public final int kind;
    public final ExtendProtection extendProtection;

    public ExtendProtectionClickListener(ExtendProtection extendProtection, int i) {
        this.kind = i;
        this.extendProtection = extendProtection;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // i is the loop index for kind 3's scan over planViews; the other kinds never use it.
        int i = 0;
        ExtendProtection extendProtection = this.extendProtection;
        switch (this.kind) {
            case 0:
                String str = ExtendProtection.TAG;
                extendProtection.getClass();
                // An ACTION_VIEW intent carrying the URL that SecurityHelper builds; the system
                // chooses which app handles it.
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setData(Uri.parse(SecurityHelper.buildMoreDetailUrl(extendProtection, "Full", "EULA")));
                extendProtection.startActivity(intent);
                return;
            case 1:
                String str2 = ExtendProtection.TAG;
                extendProtection.getClass();
                Intent intent2 = new Intent("android.intent.action.VIEW");
                intent2.setData(Uri.parse(SecurityHelper.buildMoreDetailUrl(extendProtection, "Full", "LGLPriv")));
                extendProtection.startActivity(intent2);
                return;
            // Kind 2 only changes the visibility of two views; it starts no activity.
            case 2:
                ((TextView) extendProtection.viewHolder.showMoreButton).setVisibility(8);
                extendProtection.notificationContainer.setVisibility(0);
                return;
            case 3:
                // The buy-support button's tag chooses the path: a tag of 1 opens the URL from a
                // string resource, and any other value goes to PurchasePremSupportIntro. The tag
                // must be a non-null Integer, or unboxing throws.
                if (((Integer) ((TextView) extendProtection.viewHolder.buySupportButton).getTag()).intValue() == 1) {
                    Intent intent3 = new Intent("android.intent.action.VIEW");
                    intent3.setData(Uri.parse(extendProtection.getResources().getString(2131887981)));
                    extendProtection.startActivity(intent3);
                    return;
                } else {
                    Intent intent4 = new Intent(extendProtection, PurchasePremSupportIntro.class);
                    PlanViewHolder[] planViewHolderArr = extendProtection.planViews;
                    int length = planViewHolderArr.length;
                    // i2 counts the selected plans seen so far. The first selected plan fills the
                    // FIRST_PREMIUM_ extras and the second fills SECOND_PREMIUM_, and later ones
                    // are counted but not sent. For example, with plans 1 and 3 selected, plan 1
                    // becomes FIRST and plan 3 becomes SECOND.
                    int i2 = 0;
                    while (i < length) {
                        PlanViewHolder planViewHolder = planViewHolderArr[i];
                        // selected is unboxed as a Boolean, so it must not be null.
                        if ((Boolean) planViewHolder.selected) {
                            if (i2 == 0) {
                                intent4.putExtra("FIRST_PREMIUM_PRODUCT_ID", (String) planViewHolder.productId);
                                intent4.putExtra("FIRST_PREMIUM_NAME", (String) planViewHolder.name);
                                // The price comes from the text currently displayed in the price
                                // TextView, passed as a CharSequence.
                                intent4.putExtra("FIRST_PREMIUM_PRICE", ((TextView) planViewHolder.priceText).getText());
                                intent4.putExtra("FIRST_PREMIUM_DETAIL", (String) planViewHolder.detail);
                                intent4.putExtra("FIRST_PREMIUM_TYPE", (String) planViewHolder.type);
                            } else if (i2 == 1) {
                                intent4.putExtra("SECOND_PREMIUM_PRODUCT_ID", (String) planViewHolder.productId);
                                intent4.putExtra("SECOND_PREMIUM_NAME", (String) planViewHolder.name);
                                intent4.putExtra("SECOND_PREMIUM_PRICE", ((TextView) planViewHolder.priceText).getText());
                                intent4.putExtra("SECOND_PREMIUM_DETAIL", (String) planViewHolder.detail);
                                intent4.putExtra("SECOND_PREMIUM_TYPE", (String) planViewHolder.type);
                            }
                            i2++;
                        }
                        i++;
                    }
                    // The activity starts even when no plan is selected, and then it carries no
                    // premium extras.
                    extendProtection.startActivity(intent4);
                    return;
                }
            case 4:
                String str3 = ExtendProtection.TAG;
                // With no network, only dialog 10031 is shown.
                if (!AppUtils.isNetworkAvailable(extendProtection)) {
                    extendProtection.showDialog(10031);
                } else {
                    // A non-empty client token bypasses the login screens: progress is shown,
                    // selectedPlanIndex is set to 4, and the credential query starts with the
                    // given action name. getClientToken must not return null, since equals is
                    // called on its result.
                    String clientToken = AccountUtils.getClientToken(extendProtection.getApplicationContext());
                    ArrayList accounts = AccountUtils.getAccountList(extendProtection.getApplicationContext());
                    if (!clientToken.equals("")) {
                        extendProtection.showProgressDialog(false);
                        extendProtection.selectedPlanIndex = 4;
                        extendProtection.networkJobManager.startQueryCredentialWithClientToken(clientToken,
                                "com.pelsavio.tmmssuite.QueryCredentialFromExtentProtection.succ");
                    } else if (accounts.isEmpty()) {
                        // With no token and no stored accounts, login starts with request code 105
                        // and returns before isResumed is set.
                        String str4 = Login.logTag;
                        CommonUtils.startLoginWithIntent(extendProtection, 105, null);
                        return;
                    } else {
                        // With stored accounts but no token, SSO login starts with the same
                        // request code, 105.
                        SsoLoginActivity.start(105, extendProtection);
                    }
                    // Set after the token path and the SSO path, but not after the plain login
                    // path, which has already returned.
                    extendProtection.isResumed = true;
                }
                return;
            case 5:
                String str5 = ExtendProtection.TAG;
                extendProtection.getClass();
                Intent intent5 = new Intent(extendProtection, InputAKActivity.class);
                intent5.putExtra("from_page", 110);
                extendProtection.startActivity(intent5);
                return;
            // Every kind outside 0 to 5 lands here: a signed-out user is sent to authentication,
            // and a signed-in user is sent to LicenseExtend.
            default:
                if (!extendProtection.networkJobManager.isLogin()) {
                    Logger2.debug(ExtendProtection.TAG, "User need sign for buy now");
                    MpaUtil.recordLoginTrigger(extendProtection, "fromPurchaseOnline");
                    // The OIDC check chooses between AppAuthManager and the Login activity, and
                    // the tracker records which of the two was used.
                    if (AppAuthManager.isOidcEnabled()) {
                        FireBaseTracker.getInstance(AppGlobals.appContext).trackAuthMethodType(true);
                        AppAuthManager.startAuth(0, 254, extendProtection, null, null, null, null, null);
                    } else {
                        FireBaseTracker.getInstance(AppGlobals.appContext).trackAuthMethodType(false);
                        Intent intent6 = new Intent();
                        intent6.setClass(extendProtection, Login.class);
                        intent6.putExtra("from_page", 106);
                        // If the first start throws, it is retried once with a flag added; a
                        // failure on that retry is not caught.
                        try {
                            extendProtection.startActivity(intent6);
                        } catch (Throwable th) {
                            th.printStackTrace();
                            intent6.addFlags(268435456);
                            extendProtection.startActivity(intent6);
                        }
                    }
                } else {
                    Intent intent7 = new Intent();
                    intent7.setClass(extendProtection, LicenseExtend.class);
                    extendProtection.startActivity(intent7);
                }
                return;
        }
    }
}
