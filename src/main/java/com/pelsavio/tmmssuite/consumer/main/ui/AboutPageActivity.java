/*
 * Builds the about screen by inflating a layout, confirming that every required child view exists,
 * and then wiring text, link handling and click listeners onto those views. The text views and the
 * two images each get an AboutPageClickListener whose integer kind, 0 to 5, tells them apart;
 * kinds 0 to 3 are wrapped in DebouncedClickListener. handlePasswordInput is a callback for a
 * dialog with a text field. It encrypts the entered text with AesUtil under passwordKey and
 * compares the hex result with two fixed values, each of which opens a different debug screen.
 */
package com.pelsavio.tmmssuite.consumer.main.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.browserhistory.MpaNetworkUtils;
import app.debugtools.RemoteConfigDebugDialog;
import app.dispatch4.CryptoConfig;
import app.guide.listener.DebouncedClickListener;
import app.log.Logger2;
import app.task4.AppConstants;
import app.tutorial.ViewFinder;
import com.pelsavio.tmmssuite.debug.scantest.ScanTestActivity;
import com.pelsavio.tmmssuite.tracker.TrackedActivity;
import crypto.AesUtil;
import app.prefs.PrefsHolder;

import java.util.Calendar;

public class AboutPageActivity extends TrackedActivity {
    public static final String TAG = "AboutPageActivity";
    /**
     * Key passed to AesUtil.encryptToHex in handlePasswordInput; the hex output of that encryption
     * is what gets compared, never the raw input.
     */
    public static final String passwordKey = CryptoConfig.sessionKeyD;
    /**
     * The two counters and the timestamp start at zero and are public, so other classes can update
     * them.
     */
    public int clickCount = 0;
    public int secondClickCount = 0;
    public long lastClickTime = 0;

    @Override // android.app.Activity
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        View inflate = getLayoutInflater().inflate(2131558428, null, false);
        // i holds the ID of the view currently being checked, and each nested check advances it
        // before its lookup, so the exception at the end can name the first missing view.
        int i = 2131362211;
        if (((TextView) ViewFinder.find(2131362211, inflate)) != null) {
            i = 2131362522;
            ImageView imageView = (ImageView) ViewFinder.find(2131362522, inflate);
            if (imageView != null) {
                i = 2131362797;
                ImageView imageView2 = (ImageView) ViewFinder.find(2131362797, inflate);
                if (imageView2 != null) {
                    i = 2131362908;
                    if (((LinearLayout) ViewFinder.find(2131362908, inflate)) != null) {
                        i = 2131363259;
                        if (((TextView) ViewFinder.find(2131363259, inflate)) != null) {
                            i = 2131363260;
                            if (((TextView) ViewFinder.find(2131363260, inflate)) != null) {
                                i = 2131364125;
                                TextView textView = (TextView) ViewFinder.find(2131364125, inflate);
                                if (textView != null) {
                                    i = 2131364128;
                                    if (((TextView) ViewFinder.find(2131364128, inflate)) != null) {
                                        i = 2131364156;
                                        if (((TextView) ViewFinder.find(2131364156, inflate)) != null) {
                                            i = 2131364157;
                                            TextView textView2 = (TextView) ViewFinder.find(2131364157, inflate);
                                            if (textView2 != null) {
                                                // Content is set only after all ten lookups have
                                                // succeeded; the root is cast to RelativeLayout, so
                                                // the layout's root must be one.
                                                setContentView((RelativeLayout) inflate);
                                                if (getSupportActionBar() != null) {
                                                    getSupportActionBar().setTitle(2131887908);
                                                }
                                                // The version line is the string resource followed
                                                // directly by MpaNetworkUtils.getVersionName(), with
                                                // no separator added here.
                                                textView2.setText(getString(2131888003) + MpaNetworkUtils.getVersionName());
                                                textView2.setOnClickListener(new EmptyClickListener());
                                                // These findViewById calls return views that the
                                                // checks above already confirmed exist in the
                                                // content view just set, so they are non-null here.
                                                TextView textView3 = (TextView) findViewById(2131363259);
                                                TextView textView4 = (TextView) findViewById(2131363260);
                                                // LinkMovementMethod makes link spans in these texts
                                                // respond to touch, and the same views also carry
                                                // click listeners.
                                                textView3.setMovementMethod(LinkMovementMethod.getInstance());
                                                textView4.setMovementMethod(LinkMovementMethod.getInstance());
                                                textView.setMovementMethod(LinkMovementMethod.getInstance());
                                                // Kinds 0 to 3 go through DebouncedClickListener,
                                                // while the images at kinds 4 and 5 receive
                                                // AboutPageClickListener directly, without that
                                                // wrapper.
                                                textView.setOnClickListener(new DebouncedClickListener(new AboutPageClickListener(this, 0)));
                                                textView3.setOnClickListener(new DebouncedClickListener(new AboutPageClickListener(this, 1)));
                                                textView4.setOnClickListener(new DebouncedClickListener(new AboutPageClickListener(this, 2)));
                                                TextView textView5 = (TextView) findViewById(2131364128);
                                                textView5.setMovementMethod(LinkMovementMethod.getInstance());
                                                textView5.setOnClickListener(new DebouncedClickListener(new AboutPageClickListener(this, 3)));
                                                imageView.setOnClickListener(new AboutPageClickListener(this, 4));
                                                imageView2.setOnClickListener(new AboutPageClickListener(this, 5));
                                                TextView textView6 = (TextView) findViewById(2131364156);
                                                // The value read from the current Calendar is
                                                // formatted into the string resource and shown in
                                                // the first view that the checks above verified.
                                                int i2 = Calendar.getInstance().get(1);
                                                ((TextView) findViewById(2131362211)).setText(String.format(getString(2131886733), Integer.valueOf(i2)));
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
        // Reached only when a lookup returned null. For example, if view 2131362797 is missing, i
        // already holds that ID, and its resource name goes into the message.
        throw new NullPointerException("Missing required view with ID: ".concat(inflate.getResources().getResourceName(i)));
    }

    /**
     * On every resume, logs the stored fcm_token preference, with "" when it is absent, and sets
     * view 2131364156 back to a fixed string resource.
     */
    @Override // android.app.Activity
    public final void onResume() {
        super.onResume();
        Logger2.log("fcm: " + PrefsHolder.prefs.getString("fcm_token", ""));
        TextView textView = (TextView) findViewById(2131364156);
        String value = AppConstants.value;
        textView.setText(2131888475);
    }

    /**
     * Takes the dialog and its input field. The typed text is encrypted with passwordKey and
     * checked against two hex constants, and the outcome depends on which one matches, if either.
     */
    public final void handlePasswordInput(DialogInterface dialogInterface, EditText editText) {
        try {
            String obj = editText.getText().toString();
            String encryptToHex = AesUtil.encryptToHex(passwordKey, obj);
            // On a match with the first constant, the dialog is dismissed before
            // RemoteConfigDebugDialog is shown over this activity.
            if (encryptToHex.equals("D83D78AD62C7E6CF7D9A1AB2FA6E0D33")) {
                dialogInterface.dismiss();
                RemoteConfigDebugDialog.show(this);
            } else if (encryptToHex.equals("EB978C022DB50268AD556D1AF02BB87C")) {
                startActivity(new Intent(this, ScanTestActivity.class));
            } else {
                // Any other input clears the field and puts focus back on it so the user can type
                // again, and the dialog stays open.
                editText.setText("");
                editText.requestFocus();
            }
        } catch (Exception e) {
            // An exception from reading or encrypting the text is printed and swallowed, so the
            // caller never sees it.
            e.printStackTrace();
        }
    }
}
