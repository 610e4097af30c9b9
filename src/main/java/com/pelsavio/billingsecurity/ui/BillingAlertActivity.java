/*
 * Full-screen alert activity that shows one of seven warnings, chosen by the action of the
 * launching or new intent. Four app-threat kinds need a package extra, the unsafe-network alert
 * reads a connection name, and two more cover an unsafe network device and an unsafe device.
 * onCreate binds the views and click listeners, then calls handleIntent, which onNewIntent also
 * calls. handleIntent sets alertType, and updateAlertView fills text, icon and visibility and
 * sends one tracker event. An empty or unknown action, or an app alert without a package name,
 * finishes the activity.
 */
package com.pelsavio.billingsecurity.ui;

import app.guide.listener.DebouncedClickListener;

import app.log.AppLog;

import app.tutorial.ViewFinder;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import app.evrivo.ui.BillingAlertClickListener;

import com.pelsavio.tmmssuite.tracker.BaseActivity;
import com.pelsavio.tmmssuite.tracker.FireBaseTracker;

import app.util.AppUtils;

public class BillingAlertActivity extends BaseActivity {
    private static final String TAG = "BillingAlertActivity";

    static {
        AppLog.tagOf(BillingAlertActivity.class);
    }

    public TextView titleView, messageView, detailView, extraView;
    public ImageView iconView;
    public Button actionButton;
    /**
     * Static, so the value is shared by every instance of this activity and outlives any one of
     * them; each handled intent overwrites it before the views refresh.
     */
    public static int alertType = 1;

    public String packageName;
    public String appLabel;
    /**
     * Set only by the unsafe-network branch and read only for alert type 5. Other intents leave
     * any earlier value in place.
     */
    public String connectionName;

    @Override
    public final void onCreate(Bundle bundle) {
        // Window features must be requested before content is set, which happens further down in
        // this method.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(bundle);
        View root = getLayoutInflater().inflate(2131558434, null, false);
        // missingId always holds the ID about to be looked up, so a failed lookup falls through
        // with that ID for the exception below. Example: if the action-button lookup returns null,
        // missingId is 2131362063 when the exception is built.
        int missingId = 2131361938;
        TextView detail = (TextView) ViewFinder.findView(2131361938, root);
        if (detail != null) {
            missingId = 2131362021;
            Button secondButton = (Button) ViewFinder.findView(2131362021, root);
            if (secondButton != null) {
                missingId = 2131362063;
                Button action = (Button) ViewFinder.findView(2131362063, root);
                if (action != null) {
                    missingId = 2131362608;
                    ImageView icon = (ImageView) ViewFinder.findView(2131362608, root);
                    if (icon != null) {
                        missingId = 2131363909;
                        TextView extra = (TextView) ViewFinder.findView(2131363909, root);
                        if (extra != null) {
                            missingId = 2131364313;
                            TextView title = (TextView) ViewFinder.findView(2131364313, root);
                            if (title != null) {
                                missingId = 2131364347;
                                TextView message = (TextView) ViewFinder.findView(2131364347, root);
                                if (message != null) {
                                    missingId = 2131364374;
                                    // This view must exist but is not kept. The root itself is
                                    // cast to ScrollView, so the inflated layout's root has to be
                                    // one.
                                    if (ViewFinder.findView(2131364374, root) != null) {
                                        setContentView((ScrollView) root);
                                        AppUtils.setupActivity(this);
                                        titleView = title;
                                        iconView = icon;
                                        messageView = message;
                                        actionButton = action;
                                        detailView = detail;
                                        extraView = extra;

                                        // The three listeners differ only in the index passed with
                                        // this activity: 0 for the action button, 1 for the second
                                        // button and 2 for the extra text view.
                                        actionButton.setOnClickListener(new DebouncedClickListener(new BillingAlertClickListener(this, 0)));

                                        secondButton.setOnClickListener(new DebouncedClickListener(new BillingAlertClickListener(this, 1)));

                                        extraView.setOnClickListener(new DebouncedClickListener(new BillingAlertClickListener(this, 2)));

                                        AppLog.print(TAG, "onCreate");
                                        // Views are assigned before handleIntent, because
                                        // updateAlertView writes to them directly.
                                        handleIntent(getIntent());
                                        return;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when a lookup returned null; getResourceName turns missingId into a
        // readable resource name for the message.
        String resourceName = root.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    /**
     * Returns null when the package isn't installed, because NameNotFoundException is swallowed.
     * updateAlertView then formats that null into the detail text.
     */
    public final String getAppLabel(String str) {
        PackageManager packageManager = getApplicationContext().getPackageManager();
        ApplicationInfo applicationInfo = null;
        try {
            applicationInfo = packageManager.getApplicationInfo(str, 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        String applicationLabel = (String) (applicationInfo != null ? packageManager.getApplicationLabel(applicationInfo) : null);
        return applicationLabel;
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed so the alert cannot be dismissed with it
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final void onPause() {
        AppLog.log(TAG + " onPause");
        super.onPause();
    }
    @Override
    public final void onResume() {
        AppLog.log(TAG + " onResume");
        super.onResume();
    }
    @Override
    public final void onStop() {
        super.onStop();
    }
    /**
     * handleIntent runs before super.onNewIntent, and setIntent isn't called, so getIntent() still
     * returns the launching intent afterwards.
     */
    @Override
    public final void onNewIntent(Intent intent) {
        AppLog.print(TAG, "onNewIntent");
        handleIntent(intent);
        super.onNewIntent(intent);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

        AppLog.print(TAG, "onDestroy");
    }

    /**
     * A null intent, an empty action or an unknown action finishes the activity. The app-threat
     * actions also finish when key_pkg_name is missing or empty. Example:
     * BillingSecurity_scan_malware with key_pkg_name set resolves the label and reaches
     * setAlertType(3).
     */
    public final void handleIntent(Intent intent) {
        if (intent == null) {
            AppLog.print(TAG, "[ERROR] intent null");
            finish();
            return;
        }
        final String action = intent.getAction();
        AppLog.print(TAG, "Billing Alert action: " + action);
        if (!TextUtils.isEmpty(action)) {
            // The four app-threat branches differ only in the type they set: fake 1, ransomeware
            // 2, malware 3, pua 4.
            if (action.equals("com.pelsavio.tmmssuite.action.BillingSecurity_scan_fake")) {
                packageName = intent.getStringExtra("key_pkg_name");
                if (TextUtils.isEmpty(packageName)) {
                    AppLog.log("[ERROR] package name not set");
                    finish();
                    return;
                } else {
                    appLabel = getAppLabel(packageName);
                    setAlertType(1);
                }
            } else if (action.equals("com.pelsavio.tmmssuite.action.BillingSecurity_scan_ransomeware")) {
                packageName = intent.getStringExtra("key_pkg_name");
                if (TextUtils.isEmpty(packageName)) {
                    AppLog.log("[ERROR] package name not set");
                    finish();
                    return;
                } else {
                    appLabel = getAppLabel(packageName);
                    setAlertType(2);
                }
            } else if (action.equals("com.pelsavio.tmmssuite.action.BillingSecurity_scan_malware")) {
                packageName = intent.getStringExtra("key_pkg_name");
                if (TextUtils.isEmpty(packageName)) {
                    AppLog.log("[ERROR] package name not set");
                    finish();
                    return;
                } else {
                    appLabel = getAppLabel(packageName);
                    setAlertType(3);
                }
            } else if (action.equals("com.pelsavio.tmmssuite.action.BillingSecurity_scan_pua")) {
                packageName = intent.getStringExtra("key_pkg_name");
                if (TextUtils.isEmpty(packageName)) {
                    AppLog.log("[ERROR] package name not set");
                    finish();
                    return;
                } else {
                    appLabel = getAppLabel(packageName);
                    setAlertType(4);
                }
            }
            else if (action.equals("com.pelsavio.tmmssuite.action.BillingSecurity_netdevice_unsafe"))
            {
                AppLog.print(TAG, "alertNetDevice");

                // The network and device alerts assign alertType directly instead of calling
                // setAlertType, so they skip its log line.
                alertType = 6;

                updateAlertView();
            }
            else if (action.equals("com.pelsavio.tmmssuite.action.BillingSecurity_scan_net_unsafe")) {
                // The extra isn't checked, so a missing connection name reaches the message format
                // as null.
                connectionName = intent.getStringExtra("key_connection_name");

                AppLog.print(TAG, "alertNetUnsafe");

                alertType = 5;

                updateAlertView();
            }
            else if (action.equals("com.pelsavio.tmmssuite.action.BillingSecurity_device_unsafe")) {
                AppLog.print(TAG, "alertDeviceUnsafe");

                alertType = 7;

                updateAlertView();
            }
            else {
                AppLog.log("[ERROR] unknown intent action");
                finish();
                return;
            }
        } else {
            AppLog.print(TAG, "[ERROR] intent action null");
            finish();
            return;
        }
    }

    /**
     * Logs "alertFake" whatever type is passed, then refreshes the views.
     */
    public final void setAlertType(int type) {
        AppLog.print(TAG, "alertFake");

        alertType = type;
        updateAlertView();
    }

    /**
     * Each alert type sets its own title, icon, message and visibility and reports one tracker
     * event name. Types 5 and 6 share "risk_network". A value outside 1 to 7 leaves the views
     * unchanged.
     */
    public final void updateAlertView() {
        if (1 == alertType ||
                2 == alertType ||
                3 == alertType ||
                4 == alertType) {

            if(1 == alertType) {
                FireBaseTracker.getInstance(getApplicationContext()).trackEvriVoAlert("fake_app");
                titleView.setText(2131887655);
            } else if(2 == alertType) {
                FireBaseTracker.getInstance(getApplicationContext()).trackEvriVoAlert("ransom_app");
                titleView.setText(2131887690);
            } else if(3 == alertType) {
                FireBaseTracker.getInstance(getApplicationContext()).trackEvriVoAlert("malicious_app");
                titleView.setText(2131887674);
            } else if(4 == alertType) {
                FireBaseTracker.getInstance(getApplicationContext()).trackEvriVoAlert("PUA_app");
                titleView.setText(2131887689);
            }

            // All four app alerts share this icon, message and button text; only the title and
            // tracker name differ.
            iconView.setImageResource(2131231347);
            messageView.setText(2131887654);

            actionButton.setText(2131887653);

            // The app label fills the detail format string.
            String detail = String.format(getResources().getString(2131886955), appLabel);

            detailView.setText(detail);

            detailView.setVisibility(View.VISIBLE);

            extraView.setVisibility(View.VISIBLE);
        }
        else if(5 == alertType){
            FireBaseTracker.getInstance(getApplicationContext()).trackEvriVoAlert("risk_network");

            titleView.setText(2131887727);
            iconView.setImageResource(2131231459);

            String message = String.format(getResources().getString(2131887726), connectionName);
            messageView.setText(message);

            actionButton.setText(2131887724);

            // The network alerts hide the detail and extra views that the app alerts make visible.
            detailView.setVisibility(View.GONE);

            extraView.setVisibility(View.GONE);
        }
        else if(6 == alertType){
            FireBaseTracker.getInstance(getApplicationContext()).trackEvriVoAlert("risk_network");

            titleView.setText(2131887723);
            iconView.setImageResource(2131231459);
            messageView.setText(2131887722);

            actionButton.setText(2131887717);

            detailView.setVisibility(View.GONE);

            extraView.setVisibility(View.GONE);
        }
        else if(7 == alertType) {
            FireBaseTracker.getInstance(getApplicationContext()).trackEvriVoAlert("device_issue");

            titleView.setText(2131887646);
            iconView.setImageResource(2131231356);
            messageView.setText(2131887645);

            // Only the device alert hides the action button.
            actionButton.setVisibility(View.GONE);

            detailView.setVisibility(View.GONE);

            extraView.setVisibility(View.GONE);
        }
    }
}
