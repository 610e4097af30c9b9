/*
 * Decides when to warn about an unsecured Wi-Fi connection and shows that warning as a
 * dialog-style screen. checkAndAlert runs only when the feature and the Wi-Fi checker setting are
 * both on. It then launches the alert for the current network, at most once per five seconds per
 * BSSID, or sends the safe action. handleIntent reads the action: the unsafe action fills the
 * views with the network name, and any other action finishes the screen. The user can trust the
 * network, which stores it so later checks skip it, or open the system Wi-Fi settings.
 */
package com.pelsavio.tmmssuite.consumer.wtp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelsavio.billingsecurity.util.LauncherUtil;
import com.pelsavio.tmmspersonal.R;
import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.core.util.NetworkChecker;
import com.pelsavio.tmmssuite.feature.FeatureSettings;
import com.pelsavio.tmmssuite.tracker.BaseActivity;
import com.pelsavio.tmmssuite.tracker.Tracker;
import com.pelsavio.tmmssuite.util.ActivityHelper;
import com.pelsavio.tmmssuite.util.HelpUtil;
import com.pelsavio.tmmssuite.wtp.settings.WtpSettings;
import com.pelsavio.tmmssuite.wtp.storage.BlockCounter;

import java.util.HashMap;
import java.util.Map;

public class WtpWifiAlertActivity extends BaseActivity {
    /**
     * Time of the last alert for each BSSID, kept in a static map for the life of the process and
     * shared by all calls.
     */
    private static Map<String, Long> lastAlertTimes = new HashMap<String, Long>();
    /**
     * Set true in onCreate and onResume, and false in onDestroy.
     */
    public static boolean isVisible = false;

    Button continueButton;
    Button settingsButton;
    TextView descriptionView;
    TextView nameView;
    TextView suggestionView;
    TextView learnMoreView;
    ImageView iconView;
    /**
     * The network the alert is about, taken from the intent extras and stored if the user trusts
     * it.
     */
    private String wifiName;
    private String wifiBssid;

    public static void checkAndAlert(Context context) {
        if(FeatureSettings.isEnabled(context, FeatureSettings.Feature.SURF_SECURITY) == true && WtpSettings.getInstance().getBoolean(WtpSettings.KEY_WIFI_CHECKER)) {
            NetworkChecker networkChecker = new NetworkChecker(context);
            boolean wifiConnected = networkChecker.isWifiConnected();
            String wifiName = LauncherUtil.getWifiName(context);
            String wifiBssid = LauncherUtil.getWifiBssid(context);
            Logger.info("checkAlertStatus, Wifi Name: " + wifiName + ", BSSID: " + wifiBssid);

            // The alert needs all four conditions: Wi-Fi connected, the network reported as not
            // secure, alerts not suppressed, and the BSSID absent from the trusted list. Otherwise
            // the safe state is sent.
            if (wifiConnected && !LauncherUtil.isSecureWifi(context)
                    && !ActivityHelper.isAlertSuppressed(context)
                    && !BlockCounter.isTrustedWifi(context, wifiBssid)) {

                long now = System.currentTimeMillis();
                Long lastTime = lastAlertTimes.get(wifiBssid);
                // A missing entry counts as 0, so the first alert for a BSSID always passes the
                // time check.
                lastTime = lastTime == null ? 0 : lastTime;
                // show the alert at most once per 5 seconds for the same BSSID
                if (now - lastTime > 1000 * 5) {
                    // The time is recorded before launchAlert, even if launchAlert then returns
                    // early. Example: an alert at 10000 ms and a check at 13000 ms give 3000, not
                    // above 5000, so nothing shows; at 15001 ms the alert shows again.
                    lastAlertTimes.put(wifiBssid, now);
                    launchAlert(context, wifiName, wifiBssid);
                }
            } else {
                launchSafeState(context);
            }
        }
    }

    public static void launchAlert(Context context, String wifiName,
            String wifiBssid) {
        // No alert is shown without a context, a BSSID and a name, since the screen displays the
        // name and trusting stores both.
        if (context == null
                || TextUtils.isEmpty(wifiBssid)
                || TextUtils.isEmpty(wifiName)) {
            return;
        }
        Intent i = new Intent(context, WtpWifiAlertActivity.class);
        i.setAction("com.pelsavio.tmmssuite.action.wifi_scan_net_unsafe");
        i.putExtra("key_wifi_name", wifiName);
        i.putExtra("key_wifi_bssid", wifiBssid);
        // NEW_TASK lets this start the screen from a context that is not an activity.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }

    private void handleIntent(Intent intent) {
        if (intent == null) {
            Logger.error("[ERROR] intent null");
            finish();
            return;
        }

        String action = intent.getAction();
        Logger.debug(action);
        if (TextUtils.isEmpty(action)) {
            Logger.error("[ERROR] intent action null");
            finish();
            return;
        }

        // Only the unsafe action shows the alert; the safe action and any unknown action close the
        // screen.
        if (action.equals("com.pelsavio.tmmssuite.action.wifi_scan_net_unsafe")) {
            wifiBssid = intent.getStringExtra("key_wifi_bssid");
            wifiName = intent.getStringExtra("key_wifi_name");
            showAlert();
        } else if (action.equals("com.pelsavio.tmmssuite.action.wifi_scan_net_safe")) {
            finish();
        } else {
            finish();
        }
    }

    private void showAlert() {
        populateViews();
    }

    /**
     * handleIntent finishes the screen on this action. A new instance closes at once, and if the
     * intent reaches a running alert through onNewIntent, that alert closes too.
     */
    public static void launchSafeState(Context context) {
        Intent i = new Intent(context, WtpWifiAlertActivity.class);
        i.setAction("com.pelsavio.tmmssuite.action.wifi_scan_net_safe");
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }

    public void populateViews() {
        descriptionView.setText(R.string.wifi_checker_alert);
        suggestionView.setText(R.string.wifi_recommend);
        continueButton.setText(R.string.wifi_trust);
        learnMoreView.setVisibility(View.VISIBLE);

        // The format string takes the network name as its single argument.
        String string = (String) getText(R.string.billing_alert_netunsafe_wireless_name);
        string = String.format(string, wifiName);
        nameView.setText(string);
        nameView.setVisibility(View.VISIBLE);
        continueButton.setVisibility(View.VISIBLE);
        settingsButton.setText(R.string.billing_alert_netunsafe_wifi_btn_setting);
        settingsButton.setVisibility(View.VISIBLE);
        iconView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.debug("WtpWifiAlertActivity onCreate");
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_billingsecurity_dialog);
        ActivityHelper.setupWindow(this);

        // Views are bound here, before handleIntent below, because showAlert writes to them.
        continueButton = (Button) findViewById(R.id.btn_continue);
        settingsButton = (Button) findViewById(R.id.btn_uninstall);
        descriptionView = (TextView) findViewById(R.id.txt_des);
        nameView = (TextView) findViewById(R.id.txt_name);
        learnMoreView = (TextView) findViewById(R.id.tv_learn_more);
        iconView = (ImageView)findViewById(R.id.img_icon);
        suggestionView = (TextView)findViewById(R.id.txt_suggestion);

        learnMoreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	HelpUtil.showHelp(WtpWifiAlertActivity.this, "Full", "WIFICHECKER");
            }
        });

        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trusting stores the BSSID and name, so isTrustedWifi makes later checks skip
                // this network.
                BlockCounter.addTrustedWifi(WtpWifiAlertActivity.this, wifiBssid, wifiName);
                Tracker.trackEvent(WtpWifiAlertActivity.this, Tracker.CATEGORY_UI,
                        WtpWifiAlertActivity.class.getSimpleName(), "TrustNet", 1);
                finish();
            }
        });

        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.trackEvent(WtpWifiAlertActivity.this, Tracker.CATEGORY_UI,
                        WtpWifiAlertActivity.class.getSimpleName(), "ChangeNet", 1);
                // If the system Wi-Fi settings fail to open, the exception is caught and printed,
                // and the screen finishes either way.
                try {
                    startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                finish();
            }
        });

        handleIntent(getIntent());

        isVisible = true;
    }

    @Override
    public void onDestroy() {
        Logger.debug("WtpWifiAlertActivity onDestroy");
        super.onDestroy();

        isVisible = false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed, so the alert closes only through one of its buttons.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // A repeat launch that reaches the running instance is handled like the first one, either
        // refreshing the alert or closing it.
        handleIntent(intent);
        super.onNewIntent(intent);
    }

    @Override
    public void onPause() {
        Logger.debug("WtpWifiAlertActivity onPause");
        super.onPause();
    }

    @Override
    public void onResume() {
        Logger.debug("WtpWifiAlertActivity onResume");
        super.onResume();

        isVisible = true;
    }
}
