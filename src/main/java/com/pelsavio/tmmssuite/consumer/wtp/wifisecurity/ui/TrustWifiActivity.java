/*
 * Shows a confirmation screen, without a title bar, for the Wi-Fi network the device is connected
 * to. onCreate inflates the layout, binds the cancel button, OK button and description text into a
 * TrustWifiViews holder, and throws if any required view is absent. It then reads the current
 * BSSID and SSID and puts the SSID into the description. Both buttons get a debounced
 * TrustWifiClickListener on this activity, mode 0 for OK and 1 for cancel.
 */
package com.pelsavio.tmmssuite.consumer.wtp.wifisecurity.ui;

import binding.TrustWifiViews;

import app.tutorial.ViewFinder;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelsavio.tmmssuite.tracker.BaseActivity;

import app.util.AppUtils;

import wifi.network.WifiNetworkUtils;

import app.browserhistory.MpaNetworkUtils;

import app.wifi.ui.TrustWifiClickListener;

import app.guide.listener.DebouncedClickListener;

public class TrustWifiActivity extends BaseActivity {
    /**
     * Mode passed to the OK button's listener; the cancel button passes 1 instead.
     */
    public static final int DEFAULT_MODE = 0;

    public TrustWifiViews mViews;

    /**
     * Read once in onCreate from the current connection and not refreshed afterwards, so they
     * describe the network as it was when the screen opened.
     */
    public String bssid;
    public String ssid;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this comes ahead of
        // super.onCreate and setContentView; Android throws if it is requested later.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        View root = getLayoutInflater().inflate(2131558916, null, false);
        int missingId;
        // Binds the layout's views; the first missing one is reported by its resource name.
        lookup: {
            missingId = 2131362021;
            Button cancelButton = (Button) ViewFinder.find(missingId, root);
            if (cancelButton == null) {
                break lookup;
            }
            missingId = 2131362063;
            Button okButton = (Button) ViewFinder.find(missingId, root);
            if (okButton == null) {
                break lookup;
            }
            missingId = 2131363182;
            TextView descriptionText = (TextView) ViewFinder.find(missingId, root);
            if (descriptionText == null) {
                break lookup;
            }
            missingId = 2131363845;
            // This view is only checked for presence; it is not kept in the holder.
            if (ViewFinder.find(missingId, root) == null) {
                break lookup;
            }

            TrustWifiViews views = new TrustWifiViews(0);
            views.mCancelButton = cancelButton;
            views.mOkButton = okButton;
            views.mDescriptionText = descriptionText;
            mViews = views;
            setContentView((LinearLayout) root);
            AppUtils.setupWindow(this);

            bssid = WifiNetworkUtils.getConnectedWifiBssid(this);
            ssid = MpaNetworkUtils.getConnectedWifiName(this, true);
            ((TextView) mViews.mDescriptionText).setText(
                    String.format(getResources().getString(2131888818), ssid));
            String title = getResources().getString(2131888794);
            SpannableString spanString = new SpannableString(title);
            spanString.setSpan(new UnderlineSpan(), 0, spanString.length(), 0);

            ((Button) mViews.mOkButton).setOnClickListener(new DebouncedClickListener(new TrustWifiClickListener(this, DEFAULT_MODE)));
            ((Button) mViews.mCancelButton).setOnClickListener(new DebouncedClickListener(new TrustWifiClickListener(this, 1)));
            return;
        }
        // Reached only through a break above; missingId still holds the ID that failed, so the
        // message names that one view.
        throw new NullPointerException("Missing required view with ID: ".concat(root.getResources().getResourceName(missingId)));
    }
}
