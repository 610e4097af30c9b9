/*
 * Gates a step on the account password, with variants for uninstall modes, and reports success to
 * the caller with result code 100. onCreate reads the uninstall mode and adapts the hint and
 * button text to it. It also shows the account and a forgot-password link and wires the buttons
 * and the Enter key to listeners that receive this activity. verifyPassword checks the typed text
 * against two stored digests from NetworkJobManager and, after a wrong entry, may start a password
 * sync, which onCreate may also start. onUserLeaveHint closes this screen and
 * UninstallCheckWrapper.instance when the user leaves in mode 2.
 */
package com.pelsavio.tmmssuite.password.ui;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import app.guide.listener.DebouncedClickListener;

import app.log.DigestUtil;
import app.log.Logger2;

import app.teltebex.ui.FocusChangeListener;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelsavio.tmmspersonal.R;
import com.pelsavio.tmmssuite.consumer.antitheft.uninstallprotection.UninstallCheckWrapper;
import com.pelsavio.tmmssuite.consumer.main.ui.ClickAction;
import com.pelsavio.tmmssuite.service.NetworkJobManager;
import com.pelsavio.tmmssuite.service.ServiceUtil;
import com.pelsavio.tmmssuite.tracker.BaseActivity;
import com.pelsavio.trendvpn.core.SwitchRunnable;

import app.password.PasswordCancelListener;
import app.password.PasswordConfirmListener;

import app.util.AppUtils;

import app.task4.AppConstants;

import app.license.LicenseUtils;

import app.guard.SecurityHelper;

import app.login.listeners.EnterKeyListener;

public class PasswordCheckActivity extends BaseActivity {
    public static final String logTag = Logger2.tagOf(PasswordCheckActivity.class);
    public EditText passwordInput;
    public Button confirmButton, secondaryButton;
    public TextView hintView, forgetPwdView, errorView, accountView;
    public ImageView iconView;
    public int uninstallMode;
    /**
     * Both managers come from NetworkJobManager.getInstance with the application context.
     * jobManager is set at the start of onCreate and syncJobManager near its end, so
     * verifyPassword relies on onCreate having completed.
     */
    public NetworkJobManager jobManager = null;
    public NetworkJobManager syncJobManager = null;

    public final void verifyPassword() {
        String inputPwd = passwordInput.getText().toString();
        // Any non-empty input, even a single character, goes on to verification.
        if (passwordInput.getText().toString().length() < 1) {
            errorView.setVisibility(View.VISIBLE);
            errorView.setText(R.string.please_enter_password);
        } else {
            String dbPwd = jobManager.getHashedPassword();
            String superKey = jobManager.getSuperKey();
            if (superKey == null || superKey.length() == 0) {
                Logger2.warn(logTag, "get null superKey after encryption");
            }
            // An empty stored hash accepts any non-empty input and finishes with result 100
            // without computing a digest.
            if (dbPwd.equals("")) {
                setResult(100, getIntent());
                syncJobManager.startChangeSuperKey(true);
                finish();
            } else {
                // First digest: SHA-256 of the input followed by the account ID, compared with the
                // stored password hash. For input pw and account ID 42, the digested text is pw42.
                String original = inputPwd + jobManager.getAccountID();
                String sha256input = DigestUtil.digestString(original, "SHA-256");
                // Second digest: SHA-256 of the input followed by the MD5 of the device ID,
                // compared with the super key. A match on either digest is accepted.
                String imei = LicenseUtils.getDeviceId(getApplicationContext());
                if (imei != null) {
                    imei = DigestUtil.digestBytes("MD5", imei.getBytes());
                }
                String salt = inputPwd + imei;
                String saltedInput = DigestUtil.digestString(salt, "SHA-256");

                // A null first digest skips both comparisons and falls through to the
                // wrong-password message.
                if (sha256input != null) {
                    if (sha256input.equals(dbPwd) || (saltedInput != null && saltedInput.equals(superKey))) {
                        // Success sets result 100 on the launching intent and starts a super-key
                        // change before finishing.
                        setResult(100, getIntent());
                        syncJobManager.startChangeSuperKey(true);
                        finish();
                        return;
                    } else {
                        Logger2.error(logTag, "password wrong");
                    }
                }
                errorView.setVisibility(View.VISIBLE);
                errorView.setText(R.string.password_is_wrong);
                // Same condition as in onCreate: Google Play services unavailable, or both C2DM
                // and GCM registration still needed.
                if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(getApplicationContext()) != ConnectionResult.SUCCESS || (syncJobManager.isNeedToRegisterC2DM() && syncJobManager.isNeedToRegisterGCM())) {
                    syncJobManager.startSyncPasword(true);
                }
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        jobManager = NetworkJobManager.getInstance(getApplicationContext());
        AppUtils.applyStatusBarStyle(this);
        Intent fromIntent = new Intent();
        fromIntent = getIntent();
        // The uninstall extra defaults to 0. Values 1 and 2 share the USB-uninstall hint, 3
        // changes both the hint and the confirm label, and anything else shows the generic
        // password prompt.
        uninstallMode = fromIntent.getIntExtra("uninstall", 0);

        String settings = AppConstants.value;

        AppUtils.setupWindow(this);

        setContentView(R.layout.password_check_activity);
        accountView = (TextView) findViewById(R.id.password_check_mail_address);
        passwordInput = (EditText) findViewById(R.id.password_edit_text);
        confirmButton = (Button) findViewById(R.id.password_commit);
        secondaryButton = (Button) findViewById(R.id.password_cancel);
        hintView = (TextView) findViewById(R.id.password_hint_text);
        forgetPwdView = (TextView) findViewById(R.id.forget_pwd);
        errorView = (TextView) findViewById(R.id.error_hint);
        iconView = (ImageView) findViewById(R.id.password_check_tmms_icon);

        passwordInput.setOnFocusChangeListener(new FocusChangeListener(this, 2));
        iconView.setOnClickListener(new DebouncedClickListener(new ClickAction(this, 10)));

        if (uninstallMode == 1 || uninstallMode == 2) {
            hintView.setText(getString(R.string.password_hint_usb_uninstall));
        } else if (uninstallMode == 3) {
            // Mode 3 chooses between two hint resources according to isCesspEnabled.
            int hintId = 2131887611;
            if (SecurityHelper.isCesspEnabled()) {
                hintId = 2131887612;
            }
            hintView.setText(getString(hintId));
            confirmButton.setText(R.string.continue_string);
        } else {
            hintView.setText(getString(R.string.PASSWORD_IS_NEED));
        }

        confirmButton.setOnClickListener(new DebouncedClickListener(new PasswordConfirmListener(this)));
        passwordInput.setOnKeyListener(new EnterKeyListener(this, 2));

        String account = NetworkJobManager.getInstance(getApplicationContext())
                .getAccount();
        // A null or empty account hides the address line, but the same value is still passed to
        // getForgetPwdUrl below.
        if (account == null || account.equals("")) {
            accountView.setVisibility(View.GONE);
        } else {
            accountView.setVisibility(View.VISIBLE);
            accountView.setText(account);
        }

        secondaryButton.setOnClickListener(new DebouncedClickListener(new PasswordCancelListener(this)));

        // The URL is substituted into the forget_password format before HTML parsing, so the
        // resource supplies the markup around it.
        String format = String.format(getResources().getString(R.string.forget_password),
                ServiceUtil.getForgetPwdUrl(this, account));
        forgetPwdView.setText(Html.fromHtml(format));

        // Add a click handler to make the URL clickable.
        forgetPwdView.setMovementMethod(LinkMovementMethod.getInstance());

        // Runs SwitchRunnable on the input field 300 ms later, after onCreate has returned.
        passwordInput.postDelayed(new SwitchRunnable(passwordInput, 9), 300);


        syncJobManager = NetworkJobManager.getInstance(getApplicationContext());

        // Starts a password sync at creation when Google Play services are unavailable or both
        // push registrations are still needed. verifyPassword repeats this check after a wrong
        // entry.
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(getApplicationContext()) != ConnectionResult.SUCCESS || (syncJobManager.isNeedToRegisterC2DM() && syncJobManager.isNeedToRegisterGCM())) {
            syncJobManager.startSyncPasword(true);
        }
    }

    @Override
    public final void onUserLeaveHint() {
        super.onUserLeaveHint();
        // Only mode 2 reacts to the user leaving: the recorded uninstall check screen, if any, is
        // finished along with this one, while other modes stay open.
        if (uninstallMode == 2) {
            if (UninstallCheckWrapper.instance != null) {
                UninstallCheckWrapper.instance.finish();
            }
            finish();
        }
    }
}
