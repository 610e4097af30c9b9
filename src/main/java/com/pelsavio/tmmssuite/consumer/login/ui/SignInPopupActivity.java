/*
 * Shows a sign-in popup that asks for the password of the account passed in the "account" extra,
 * with the account shown partly masked. attemptSignIn checks the password locally and checks the
 * network, then starts a credential request through NetworkJobManager and shows a cancelable
 * progress dialog. A receiver for the access-token success and error broadcasts is registered in
 * onCreate and unregistered in onDestroy, and TmmsSuiteComMainEntry.signInPopShown is true for the
 * same span. Numbered dialogs cover the network and failed sign-in cases, and leaving with Back
 * returns result 102.
 */
package com.pelsavio.tmmssuite.consumer.login.ui;

import app.dialog.DialogClickListener;

import app.receiver.DialogCancelListener;

import app.guide.listener.DebouncedClickListener;

import app.log.Logger2;

import app.debug.DialogDismissClick;

import app.login.listeners.EnterKeyListener;
import app.login.listeners.SignInResultReceiver;
import app.login.listeners.SignInClickListener;
import app.login.listeners.SignInCancelListener;

import app.dialog2.DialogBuilder;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pelsavio.tmmssuite.consumer.main.ui.TmmsSuiteComMainEntry;
import com.pelsavio.tmmssuite.ikb.SupportDetailLink;
import com.pelsavio.tmmssuite.service.NetworkJobManager;
import com.pelsavio.tmmssuite.service.ServiceUtil;
import com.pelsavio.tmmssuite.tracker.BaseActivity;
import com.pelsavio.trendvpn.core.SwitchRunnable;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.util.AppUtils;

import support.SupportUrlResolver;

public class SignInPopupActivity extends BaseActivity {
    public static final String TAG = Logger2.makeTag(SignInPopupActivity.class);
    public String accountName;
    public EditText passwordInput;
    public TextView maskedAccountText;
    public TextView titleText;
    public TextView hintText;
    public TextView forgetPasswordLink;
    public TextView errorText;
    public Button signInButton;
    public Button secondaryButton;
    /**
     * Fetched in onCreate; attemptSignIn relies on it being set.
     */
    public NetworkJobManager networkJobManager = null;
    /**
     * Holds the ID returned by startCreateCredential for the latest attempt, and is null before
     * the first one.
     */
    public String credentialRequestId = null;
    public ProgressDialog progressDialog;
    /**
     * Stays -1 unless assigned; dialog 274 reads it to pick a support case ID.
     */
    public int errorCode = -1;
    /**
     * Created with the field initializers, so it exists before onCreate registers it and can still
     * be unregistered in onDestroy.
     */
    public final SignInResultReceiver tokenResultReceiver = new SignInResultReceiver(this);

    @Override // android.app.Activity
    public final void onBackPressed() {
        // The launching intent is passed back unchanged as the result data before super finishes
        // the activity.
        setResult(102, getIntent());
        super.onBackPressed();
    }

    @Override // com.pelsavio.tmmssuite.tracker.BaseActivity, android.app.Activity
    public final void onCreate(Bundle bundle) {
        // 1 is Window.FEATURE_NO_TITLE, which must be requested before the content view is set.
        requestWindowFeature(1);
        super.onCreate(bundle);
        this.networkJobManager = NetworkJobManager.getInstance(getApplicationContext());
        new Intent();
        this.accountName = getIntent().getStringExtra("account");
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.pelsavio.tmmssuite.GenerateAccessTokenRequest.succ");
        intentFilter.addAction("com.pelsavio.tmmssuite.GenerateAccessTokenRequest.erro");

        Logger2.registerBroadcastReceiverForInternal(this, this.tokenResultReceiver, intentFilter);
        setContentView(2131558781);

        titleText = (TextView) findViewById(2131361889);
        maskedAccountText = (TextView) findViewById(2131363655);
        passwordInput = (EditText) findViewById(2131363284);
        signInButton = (Button) findViewById(2131363286);
        secondaryButton = (Button) findViewById(2131363283);
        hintText = (TextView) findViewById(2131363285);
        forgetPasswordLink = (TextView) findViewById(2131362460);
        errorText = (TextView) findViewById(2131364013);

        signInButton.setOnClickListener(new DebouncedClickListener(new SignInClickListener(this)));

        passwordInput.setHint(2131887609);
        passwordInput.setOnKeyListener(new EnterKeyListener(this, 1));

        String language_country = getResources().getConfiguration().locale.toString();

        titleText.setText(2131888335);
        hintText.setText(2131887949);

        if(!"".equals(accountName)) {
            String[] account = accountName.split("@");
            String header = "";
            if (account[0].length() == 1) {
                header = "*@" + accountName.split("@")[1];
            } else if (account[0].length() == 2) {
                header = account[0].substring(0, 1) + "*@" + accountName.split("@")[1];
            } else {
                header = account[0].substring(0, 2) + "***@" + accountName.split("@")[1];
            }
            maskedAccountText.setText(header);
        }
        signInButton.setText(2131888335);
        String forgetPwdUrl = ServiceUtil.getForgetPwdUrl(this, accountName);
        // The forgot-password URL fills the format string, and the result is parsed as HTML with
        // LinkMovementMethod so its link can be tapped.
        String msg = String.format(getResources().getString(2131887043),
                forgetPwdUrl);
        forgetPasswordLink.setText(Html.fromHtml(msg));
        forgetPasswordLink.setMovementMethod(LinkMovementMethod.getInstance());

        secondaryButton.setOnClickListener(new DebouncedClickListener(new SignInCancelListener(this)));

        passwordInput.postDelayed(new SwitchRunnable(passwordInput, 9), 300);

        AppUtils.setupActivity(this);
        // Reset to false in onDestroy.
        TmmsSuiteComMainEntry.signInPopShown = true;
    }

    @Override // android.app.Activity
    public final Dialog onCreateDialog(int id) {
        switch (id) {
            case 1017:
                DialogBuilder noNetworkDialog = new DialogBuilder(this);
                noNetworkDialog.setTitle(2131888622);
                noNetworkDialog.setMessage(2131888620);
                noNetworkDialog.setNegativeButton(2131887572,
                        new DialogDismissClick(8));
                return noNetworkDialog.create();
            case 1016:
                DialogBuilder networkErrorDialog = new DialogBuilder(this);
                networkErrorDialog.setTitle(2131888622);
                networkErrorDialog.setMessage(2131888305);
                networkErrorDialog.setNegativeButton(2131887572,
                        new DialogDismissClick(9));
                return networkErrorDialog.create();
            case 274:
                String caseId = "";
                LayoutInflater failLoginLayoutInflater = getLayoutInflater();
                View failCodeView = failLoginLayoutInflater.inflate(2131558646, null);
                ((TextView) failCodeView.findViewById(2131363999)).setText(2131888301);
                SupportDetailLink dialog_general_case_id_link = (SupportDetailLink) failCodeView.findViewById(2131362545);
                // Only these three error codes map to case IDs SI1 to SI3; any other code leaves
                // the ID empty when the support URL is built.
                if(this.errorCode == 95000518) {
                    caseId = "SI1";
                } else if(this.errorCode == 95000519) {
                    caseId = "SI2";
                } else if(this.errorCode == 95000606) {
                    caseId = "SI3";
                }
                String url = SupportUrlResolver.getUrl(this, "SignIn", caseId);
                dialog_general_case_id_link.setSupportURL(url);

                DialogBuilder failLoginDialogBuilder = new DialogBuilder(this);
                failLoginDialogBuilder.setTitle(2131888302);
                failLoginDialogBuilder.customView = failCodeView;
                failLoginDialogBuilder.cancelable = true;

                failLoginDialogBuilder.setNegativeButton(2131887572, new DialogClickListener(this, 6));
                return failLoginDialogBuilder.create();
            default:
                return null;
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

        // Any exception from unregistering is ignored, so the flag below is still reset.
        try{
            AppUtils.unregisterBroadcastReceiver(this, this.tokenResultReceiver);
        }catch(Exception e){
        }
        TmmsSuiteComMainEntry.signInPopShown = false;
    }

    /**
     * Checks run in this order: empty password, length, network. The first failure shows its
     * message or dialog and returns before any request starts.
     */
    public final void attemptSignIn() {
        String password = passwordInput.getText().toString();
        if (passwordInput.getText().toString().length() < 1) {
            errorText.setVisibility(View.VISIBLE);
            errorText.setText(2131888502);
            return;
        }

        // Allows 4 to 50 characters, so "abc" fails and "abcd" passes. Because the dot does not
        // match line terminators, a password containing a newline also fails.
        Pattern ePatten = Pattern.compile("^.{4,50}$");
        Matcher mach = ePatten.matcher(password);

        if (!mach.matches()) {
            errorText.setVisibility(View.VISIBLE);
            errorText.setText(2131887218);
            return;
        }

        boolean isNetworkConnected = false;
        ConnectivityManager cm =
                (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        if(cm != null) {
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            if(networkInfo != null) {
                // Only a connected network counts; a network that is still connecting is treated
                // as offline and leads to dialog 1017.
                isNetworkConnected = networkInfo.isConnected();
                Logger2.logInfo(TAG, "Netowrk status is " + isNetworkConnected);
            }
        }

        if (!isNetworkConnected) {
            showDialog(1017);
            return;
        }

        credentialRequestId = networkJobManager.startCreateCredential(false, accountName,
                passwordInput.getText().toString());
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(2131888725));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(true);
        // Cancelling it with Back goes to DialogCancelListener with type 6.
        progressDialog.setOnCancelListener(new DialogCancelListener(this, 6));
        // Any exception from show is ignored; the credential request has already started by then.
        try {
            progressDialog.show();
        } catch (Exception e) {
        }
    }
}
