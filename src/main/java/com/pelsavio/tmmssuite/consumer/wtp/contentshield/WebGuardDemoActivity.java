/*
 * Shows the site-safety feature demo page. The page holds a link to a localized demo page and
 * either the normal description or, when the license has expired, renew or register prompts. The
 * constructor prepares an s_2 holding a BroadcastHandler; onCreate registers it for
 * close-system-dialogs and screen-off and sets registration.a to true, and onDestroy unregisters
 * only while that flag is set. onCreate also checks each required view and stores seven of them in
 * a B1_2, whose fields a to g onResume casts back to switch layouts. The purchase flow uses
 * request code 834, and a result carrying k_auth_done closes the page.
 */
package com.pelsavio.tmmssuite.consumer.wtp.contentshield;

import com.pelsavio.tmmspersonal.R;

import app.receiver.BroadcastHandler;

import app.log.Logger2;

import app.teltebex.ui.WebGuardDemoClickListener;

import app.guide.listener.DebouncedClickListener;

import app.sss.SssHelper;

import app.license.LicenseUtils;
import app.license.PaymentStatusManager;

import app.battery.estimate.NotificationHelper;

import app.tutorial.ViewFinder;

import strings.StringUtils2;

import app.lifecycle.LocaleMapper;

import app.prefs.PrefsHolder;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.B1_2;

import com.bumptech.glide.manager.s_2;
import com.pelsavio.tmmssuite.service.NetworkJobManager;
import com.pelsavio.tmmssuite.tracker.ABTest;
import com.pelsavio.tmmssuite.tracker.TrackedActivity;

public class WebGuardDemoActivity extends TrackedActivity {

    public static final String LOG_TAG = Logger2.tagOf(WebGuardDemoActivity.class);
    public B1_2 views;
    public final s_2 receiverRegistration;
    public final Handler handler;

    /**
     * registration.a starts false and only becomes true once onCreate has registered the receiver
     * held in registration.c.
     */
    public WebGuardDemoActivity() {
        s_2 registration = new s_2();
        registration.b = null;
        registration.a = false;
        registration.c = new BroadcastHandler(1);
        receiverRegistration = registration;
        handler = new Handler();
    }

    /**
     * Passing with_action_bar false makes onCreate hide the action bar; without the extra, the
     * default true shows it with a back arrow and title.
     */
    public static void launch(final Context context) {
        Intent intent = new Intent(context, WebGuardDemoActivity.class);
        intent.putExtra("with_action_bar", false);
        context.startActivity(intent);
    }

    /**
     * gotit3 finishes the page. demo_btn2 opens the purchase flow only when
     * showStatusPopupIfNeeded returns false. The result comes back to onActivityResult under
     * request code 834.
     */
    public void click(View view) {
        int id = view.getId();
        if (id == R.id.gotit3) {
            this.finish();
        } else if (id == R.id.demo_btn2 && !PaymentStatusManager.showStatusPopupIfNeeded(this)) {
            Intent purchaseIntent = SssHelper.createPurchaseIntent(this, "web_guard_demo", false);
            purchaseIntent.putExtra("intent_extra_from_premium_features", true);
            purchaseIntent.putExtra("from", "webguard_demo");
            purchaseIntent.addFlags(131072);
            this.startActivityForResult(purchaseIntent, 834);
        }
    }

    /**
     * The LOCALE value comes from mapLanguage on the activity's resources locale. The language
     * segment comes from formatLocale on the application context's locale, read separately.
     * Address is the encoded base URL, then that segment unencoded, then %2FFeatureDemo.html. For
     * a segment X, Address becomes the encoded base followed by X%2FFeatureDemo.html, and then the
     * fixed query parameters.
     */
    public final String buildBlockLink() {
        String locale = this.getApplicationContext().getResources().getConfiguration().locale.toString();
        String lang = LocaleMapper.formatLocale(locale, "");
        String locale2 = this.getResources().getConfiguration().locale.toString();
        String encodeUrl = Uri.encode("https://static.example/tmms-c/FeatureDemo/");
        String link = "https://mobilesecurity.example/utility/mobile/WTPBlockPage?" + "LOCALE=" + LocaleMapper.mapLanguage(locale2) + "&Address=" + encodeUrl;
        link = link + lang + "%2FFeatureDemo.html&Type=Reference&Rating=Dangerous&TypeInt=49&RatingInt=1&BlockedType=WRS#";
        String msg = "feature demo block link:" + link;
        Logger2.info(LOG_TAG, msg);
        return link;
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Finishes without a transition animation only for code 834 with non-null data whose
        // k_auth_done is true. All other results leave the page open.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 834 && data != null && (data.getBooleanExtra("k_auth_done", false))) {
            this.finish();
            this.overridePendingTransition(0, 0);
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        View view = this.getLayoutInflater().inflate(R.layout.dlg_new_feature_demo_site_safety, null, false);
        // Each required view is looked up in turn; the id of the first missing one is reported.
        int missingId = 2131362008;
        Button actionButton = (Button) ViewFinder.find(2131362008, view);
        if (actionButton != null) {
            missingId = R.id.demo_btn2;
            Button purchaseButton = (Button) ViewFinder.find(R.id.demo_btn2, view);
            if (purchaseButton != null) {
                missingId = R.id.gotit3;
                if ((ImageView) ViewFinder.find(R.id.gotit3, view) != null) {
                    missingId = 2131362628;
                    ImageView linkIcon = (ImageView) ViewFinder.find(2131362628, view);
                    if (linkIcon != null) {
                        missingId = 2131362680;
                        TextView descriptionText = (TextView) ViewFinder.find(2131362680, view);
                        if (descriptionText != null) {
                            missingId = 2131362750;
                            if ((ImageView) ViewFinder.find(2131362750, view) != null) {
                                missingId = 2131362963;
                                LinearLayout expiredLayout = (LinearLayout) ViewFinder.find(2131362963, view);
                                if (expiredLayout != null) {
                                    missingId = 2131363262;
                                    if ((TextView) ViewFinder.find(2131363262, view) != null) {
                                        missingId = 2131363263;
                                        if ((RelativeLayout) ViewFinder.find(2131363263, view) != null) {
                                            missingId = 2131364018;
                                            TextView expiredText = (TextView) ViewFinder.find(2131364018, view);
                                            if (expiredText != null) {
                                                missingId = 2131364019;
                                                TextView linkText = (TextView) ViewFinder.find(2131364019, view);
                                                if (linkText != null) {
                                                    // The root is cast to RelativeLayout. Some looked-up
                                                    // views are only checked for presence and not kept.
                                                    RelativeLayout root = (RelativeLayout) view;
                                                    // Field mapping: a is the action button, b the
                                                    // purchase button, c the description, d the link
                                                    // icon, e the expired layout, f the expired text,
                                                    // and g the link text. onResume casts each field
                                                    // back to exactly these types.
                                                    final B1_2 dialogViews = new B1_2();
                                                    dialogViews.a = actionButton;
                                                    dialogViews.b = purchaseButton;
                                                    dialogViews.d = linkIcon;
                                                    dialogViews.c = descriptionText;
                                                    dialogViews.e = expiredLayout;
                                                    dialogViews.f = expiredText;
                                                    dialogViews.g = linkText;
                                                    this.views = dialogViews;
                                                    this.setContentView(root);
                                                    if (getIntent().getBooleanExtra("with_action_bar", true)) {
                                                        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                                                        getSupportActionBar().setTitle(R.string.wtp_feature_demo_dlg_title);
                                                    } else {
                                                        getSupportActionBar().hide();
                                                    }
                                                    getIntent().getStringExtra("is_source");
                                                    // Written on every create, including re-creations.
                                                    // The is_source value read just above is not used.
                                                    PrefsHolder.prefs.putBoolean("first_show_feature_demo_tip", false);
                                                    TextView linkTextView = (TextView) this.views.g;
                                                    // The link text shows the base URL, then the
                                                    // formatted locale, then /FeatureDemo.html.
                                                    StringBuilder featureHtmlUrl = StringUtils2.buildUrl("https://static.example/tmms-c/FeatureDemo/",
                                                            LocaleMapper.formatLocale(this.getApplicationContext().getResources()
                                                            .getConfiguration().locale.toString(), ""),
                                                            "/FeatureDemo.html");
                                                    String msg = "feature demo link:" + featureHtmlUrl.toString();
                                                    Logger2.info(LOG_TAG, msg);
                                                    linkTextView.setText(featureHtmlUrl.toString());
                                                    s_2 registration = this.receiverRegistration;
                                                    IntentFilter filter = new IntentFilter();
                                                    filter.addAction("android.intent.action.CLOSE_SYSTEM_DIALOGS");
                                                    filter.addAction("android.intent.action.SCREEN_OFF");
                                                    BroadcastHandler closeSystemDialogsReceiver = (BroadcastHandler) registration.c;
                                                    // On API 33 and later, registration goes through
                                                    // NotificationHelper.registerWebGuardReceiver; on
                                                    // older versions it uses registerReceiver directly.
                                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                                                        NotificationHelper.registerWebGuardReceiver(this, closeSystemDialogsReceiver, filter);
                                                    } else {
                                                        this.registerReceiver(closeSystemDialogsReceiver, filter);
                                                    }
                                                    // Set only after registration, so onDestroy
                                                    // unregisters only a receiver that was actually
                                                    // registered.
                                                    registration.a = true;
                                                    TextView linkTextView2 = (TextView) this.views.g;
                                                    // Index 0 goes on the link text and index 1 on the
                                                    // action button. Both are wrapped to debounce
                                                    // repeated taps.
                                                    WebGuardDemoClickListener webGuardDemoClickListener = new WebGuardDemoClickListener(this, 0);
                                                    linkTextView2.setOnClickListener(new DebouncedClickListener(webGuardDemoClickListener));
                                                    Button actionButtonView = (Button) this.views.a;
                                                    WebGuardDemoClickListener webGuardDemoClickListener2 = new WebGuardDemoClickListener(this, 1);
                                                    actionButtonView.setOnClickListener(new DebouncedClickListener(webGuardDemoClickListener2));
                                                    return;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // missingId names the first lookup that returned null. The inflated view is still used to
        // resolve the resource name.
        String msg = "Missing required view with ID: ".concat(view.getResources().getResourceName(missingId));
        throw new NullPointerException(msg);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        s_2 registration = this.receiverRegistration;
        if (registration != null) {
            BroadcastHandler closeSystemDialogsReceiver = (BroadcastHandler) registration.c;
            if (closeSystemDialogsReceiver != null && registration.a) {
                registration.a = false;
                try {
                    this.unregisterReceiver(closeSystemDialogsReceiver);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (LicenseUtils.isLicenseExpired(this)) {
            ((TextView) this.views.g).setVisibility(View.GONE);
            ((ImageView) this.views.d).setVisibility(View.GONE);
            ((TextView) this.views.c).setText(R.string.wtp_demo_dlg_expired_text);
            // In opt-trial mode the expired layout is hidden and the purchase button is shown.
            // Otherwise the expired layout appears, with its text and button label chosen below.
            if (ABTest.isOptTrialMode(this)) {
                ((LinearLayout) this.views.e).setVisibility(View.GONE);
                ((Button) this.views.b).setVisibility(View.VISIBLE);
            } else {
                ((LinearLayout) this.views.e).setVisibility(View.VISIBLE);
                NetworkJobManager instance = NetworkJobManager.getInstance(this);
                // A logged-in user on a free license gets the trial text and a register label.
                // Anyone else, including users who are not logged in, gets the purchased text and
                // a renew label.
                if (instance.isLogin() && LicenseUtils.isFreeLicense(instance)) {
                    ((TextView) this.views.f).setText(R.string.wtp_demo_dlg_expired_trial_text);
                    ((Button) this.views.a).setText(R.string.settings_feature_register_btn_text);
                } else {
                    ((TextView) this.views.f).setText(R.string.wtp_demo_dlg_expired_purchased_text);
                    ((Button) this.views.a).setText(R.string.account_protection_renew);
                }
            }
        } else {
            ((LinearLayout) this.views.e).setVisibility(View.GONE);
            ((TextView) this.views.g).setTextColor(getResources().getColor(R.color.text_blue));
            ((ImageView) this.views.d).setImageDrawable(getResources().getDrawable(R.drawable.alert_detail_link));
            ((TextView) this.views.g).setVisibility(View.VISIBLE);
            ((ImageView) this.views.d).setVisibility(View.VISIBLE);
            ((TextView) this.views.c).setText(R.string.dialog_feature_demo_text);
        }
    }
}
