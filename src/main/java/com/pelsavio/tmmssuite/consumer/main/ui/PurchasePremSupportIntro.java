/*
 * Offers up to two premium support products, described by intent extras, and wires a buy button
 * for each one. launchLoginOrSso sends the user to sign in, and it carries the chosen product id
 * and type along. With OIDC enabled, it starts that flow. Otherwise it looks for a stored SSO
 * token, first this app's own and then one from a matching installed app, and opens the SSO screen
 * if it finds one or the plain login screen if not. redirectToMainEntry brings the main screen
 * forward, keeps the product in the pending fields, posts a delayed task and finishes this
 * activity.
 */
package com.pelsavio.tmmssuite.consumer.main.ui;

import com.pelsavio.tmmspersonal.R;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.crash2.AccountUtils;
import app.crash2.AppAuthManager;
import app.guide.listener.DebouncedClickListener;
import app.log.AppGlobals;
import app.log.Logger2;
import app.task3.DispatchRunnable;

import com.pelsavio.tmmssuite.consumer.login.ui.Login;
import com.pelsavio.tmmssuite.service.NetworkJobManager;
import com.pelsavio.tmmssuite.sso.SsoTokenProvider;
import com.pelsavio.tmmssuite.tracker.FireBaseTracker;
import com.pelsavio.tmmssuite.tracker.TrackedActivity;

public class PurchasePremSupportIntro extends TrackedActivity {
    /**
     * The Handler is created on the thread that builds the activity, normally the main thread, so
     * posted tasks run there.
     */
    public final Handler handler = new Handler();
    public NetworkJobManager jobManager = null;
    public TextView footerView = null;
    public RelativeLayout firstProductLayout = null;
    public Button firstBuyButton = null;
    public TextView firstNameView = null;
    public TextView firstPriceView = null;
    public TextView firstDetailView = null;
    public RelativeLayout secondProductLayout = null;
    public Button secondBuyButton = null;
    public TextView secondNameView = null;
    public TextView secondPriceView = null;
    public TextView secondDetailView = null;

    public String firstProductId = null;
    public String secondProductId = null;

    public String firstProductType = null;
    public String secondProductType = null;

    /**
     * Set only by redirectToMainEntry, just before it posts the delayed dispatch task.
     */
    public String pendingProductId = null;
    public String pendingProductType = null;

    /**
     * Returns nothing. Its result is the screen it starts: the OIDC flow, SsoLoginActivity when
     * any SSO token is found, or Login otherwise. The product id and type are passed to the SSO
     * and Login screens.
     */
    public static void launchLoginOrSso(PurchasePremSupportIntro purchasePremSupportIntro, String productId, String productType) {
        if (AppAuthManager.isOidcEnabled()) {
            FireBaseTracker.getInstance(AppGlobals.appContext).trackAuthMethodType(true);
            AppAuthManager.startAuth(0, 254, purchasePremSupportIntro, null, null, null, null, null);
        } else {
            FireBaseTracker.getInstance(AppGlobals.appContext).trackAuthMethodType(false);
            Intent intent = new Intent();
            Context context = AppGlobals.appContext;
            boolean ssoEnable = false;
            // SSO is possible with a token of our own, or with one found in the SSO provider of another installed app signed with the same certificate
            Cursor cursor = context.getContentResolver().query(SsoTokenProvider.tokenUri, new String[]{"token"}, null, null, null);
            String selfToken;
            // This app's own token counts only when the first row holds a non-empty value. In that
            // case the search through other packages is skipped.
            if (cursor.moveToNext() && (selfToken = cursor.getString(cursor.getColumnIndex("token"))) != null
                    && !selfToken.equals("")) {
                cursor.close();
                ssoEnable = true;
            } else {
                try {
                    // The label lets the inner loop leave both loops as soon as one usable token
                    // is stored.
                    search:
                    for (PackageInfo packageInfo : context.getPackageManager().getInstalledPackages(PackageManager.GET_PROVIDERS)) {
                        ProviderInfo[] providers = packageInfo.providers;
                        if (providers == null) {
                            continue;
                        }
                        // A package is considered only if it declares providers and is signed with
                        // the same certificate as this app.
                        if (context.getPackageManager().checkSignatures(context.getPackageName(), packageInfo.packageName)
                                != PackageManager.SIGNATURE_MATCH) {
                            continue;
                        }
                        for (ProviderInfo provider : providers) {
                            String authority = provider.authority;
                            // The authority must contain "trend", end with ".provider.sso" and not
                            // contain "tmmspersonal"; its token is read from the "/token" path of
                            // that authority.
                            if (authority != null && authority.contains("trend")
                                    && provider.authority.endsWith(".provider.sso")
                                    && !provider.authority.contains("tmmspersonal")) {
                                Uri uri = Uri.parse("content://" + provider.authority + "/token");
                                Cursor otherCursor = context.getContentResolver()
                                        .query(uri, new String[]{"token"}, null, null, null);
                                if (otherCursor != null) {
                                    if (otherCursor.moveToNext()) {
                                        String token = otherCursor.getString(otherCursor.getColumnIndex("token"));
                                        Logger2.debug(AccountUtils.TAG, "check SSO from " + uri.toString());
                                        // The first non-empty token found is saved through
                                        // AccountUtils.saveSsoToken before ssoEnable is set, so
                                        // the SSO screen can use it.
                                        if (!TextUtils.isEmpty(token)) {
                                            AccountUtils.saveSsoToken(context, token);
                                            ssoEnable = true;
                                            break search;
                                        }
                                    }
                                    otherCursor.close();
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // ssoEnable becomes true only after a token is saved, so any failure before
                    // that leaves it false and the plain Login screen opens.
                    Logger2.info(AccountUtils.TAG, "SSO status error");
                    e.printStackTrace();
                }
            }
            if(ssoEnable) {
                intent.setClass(purchasePremSupportIntro, SsoLoginActivity.class);
            } else {
                intent.setClass(purchasePremSupportIntro, Login.class);
            }

            // The value 104 marks where the request came from for the next screen; the product id
            // and type are handed on with it.
            intent.putExtra("from_page", 104);
            intent.putExtra("productID", productId);
            intent.putExtra("productType", productType);
            try {
                purchasePremSupportIntro.startActivity(intent);
            } catch (Throwable e) {
                e.printStackTrace();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                purchasePremSupportIntro.startActivity(intent);
            }
        }
    }

    /**
     * Order matters here. The pending fields are set before the dispatch task is posted, and
     * finish() comes last. The Handler is not tied to the activity lifecycle, so task 19 still
     * runs 500 ms after the activity has finished.
     */
    public static void redirectToMainEntry(final PurchasePremSupportIntro purchasePremSupportIntro,
                                        final String productId,
                                        final String productType) {
        Intent intent = new Intent(purchasePremSupportIntro,TmmsSuiteComMainEntry.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        intent.putExtra("from_page", 104);
        purchasePremSupportIntro.startActivity(intent);
        purchasePremSupportIntro.pendingProductId = productId;
        purchasePremSupportIntro.pendingProductType = productType;
        purchasePremSupportIntro.handler.postDelayed(new DispatchRunnable(purchasePremSupportIntro, 19), 500);
        purchasePremSupportIntro.finish();
    }

    @Override
    public final void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        setContentView(R.layout.purchase_intro_layout);
        getSupportActionBar().setTitle(R.string.email_advisor_premium_support_prod_name_descrip);

        jobManager = NetworkJobManager.getInstance(this);
        Intent intent = getIntent();

        TextView title = (TextView) this.findViewById(R.id.title_text);
        title.setText(R.string.email_advisor_premium_support_detail_descrip);

        firstProductLayout = (RelativeLayout) this.findViewById(R.id.first_product_layout);
        firstBuyButton = (Button) this.findViewById(R.id.buy_first_product);
        firstNameView = (TextView) this.findViewById(R.id.first_product_name);
        firstPriceView = (TextView) this.findViewById(R.id.first_product_price);
        firstDetailView = (TextView) this.findViewById(R.id.first_product_detail);

        secondProductLayout = (RelativeLayout) this.findViewById(R.id.second_product_layout);
        secondBuyButton = (Button) this.findViewById(R.id.buy_second_product);
        secondNameView = (TextView) this.findViewById(R.id.second_product_name);
        secondPriceView = (TextView) this.findViewById(R.id.second_product_price);
        secondDetailView = (TextView) this.findViewById(R.id.second_product_detail);

        footerView = (TextView) this.findViewById(R.id.third_party_text);


        // Both product blocks and the footer start INVISIBLE, which keeps their layout space. The
        // product blocks are then shown or removed; nothing here shows the footer again.
        firstProductLayout.setVisibility(View.INVISIBLE);
        secondProductLayout.setVisibility(View.INVISIBLE);
        footerView.setVisibility(View.INVISIBLE);

        firstProductId = intent.getStringExtra("FIRST_PREMIUM_PRODUCT_ID");
        secondProductId = intent.getStringExtra("SECOND_PREMIUM_PRODUCT_ID");
        firstProductType = intent.getStringExtra("FIRST_PREMIUM_TYPE");
        secondProductType = intent.getStringExtra("SECOND_PREMIUM_TYPE");

        Logger2.log("mFirstProductId " + firstProductId);
        Logger2.log("mSecondProductId " + secondProductId);

        // The product id extras are expected to be present. The value "NO_PRODUCT_INFO" removes
        // the whole block with GONE, so the other block takes up the space.
        if (firstProductId.equals("NO_PRODUCT_INFO")) {
            firstProductLayout.setVisibility(View.GONE);
        } else {
            firstProductLayout.setVisibility(View.VISIBLE);
            firstNameView.setText(intent.getStringExtra("FIRST_PREMIUM_NAME"));
            firstPriceView.setText(intent.getStringExtra("FIRST_PREMIUM_PRICE"));

            String buffer = intent.getStringExtra("FIRST_PREMIUM_DETAIL");
            // The detail line is hidden when the extra is missing or holds the text "null" in any
            // letter case.
            if (null != buffer && !buffer.equalsIgnoreCase("null")) {
                firstDetailView.setText(buffer);
            } else {
                firstDetailView.setVisibility(View.GONE);
            }
        }

        if (secondProductId.equals("NO_PRODUCT_INFO")) {
            secondProductLayout.setVisibility(View.GONE);
        } else {
            secondProductLayout.setVisibility(View.VISIBLE);
            secondNameView.setText(intent.getStringExtra("SECOND_PREMIUM_NAME"));
            secondPriceView.setText(intent.getStringExtra("SECOND_PREMIUM_PRICE"));

            final String buffer = intent.getStringExtra("SECOND_PREMIUM_DETAIL");
            if (null != buffer && !buffer.equalsIgnoreCase("null")) {
                secondDetailView.setText(buffer);
            } else {
                secondDetailView.setVisibility(View.GONE);
            }
        }

        // Each buy button gets a different listener type, and both are wrapped in
        // DebouncedClickListener.
        firstBuyButton.setOnClickListener(new DebouncedClickListener(new PremSupportIntroClickListener(this)));
        secondBuyButton.setOnClickListener(new DebouncedClickListener(new PurchaseIntroClickListener(this)));


    }
}
