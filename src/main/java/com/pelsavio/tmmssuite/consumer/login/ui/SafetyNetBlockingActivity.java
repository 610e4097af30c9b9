/*
 * Shows a blocking screen with the account ID and license taken from the launching intent, plus
 * three buttons whose listeners receive this activity. Each time the activity resumes, the stored
 * SafetyNet access token is passed to SafetyNetTokenStore.checkRecovered with a callback adapter
 * bound to this activity, so coming back from another app triggers a fresh check. The static
 * helpers take the activity as a parameter and either close it with a positive result or open a
 * URL in an external app.
 */
package com.pelsavio.tmmssuite.consumer.login.ui;

import app.scan.apps.SafetyNetTokenStore;

import app.log.AppGlobals;
import app.log.Logger2;

import app.login.listeners.SafetyNetJapanLinkClickListener;
import app.login.listeners.SafetyNetHubLinkClickListener;
import app.login.listeners.SafetyNetCampaignLinkClickListener;

import app.compat2.AppCallbackAdapter;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.pelsavio.tmmssuite.service.PreferenceHelper;
import com.pelsavio.tmmssuite.tracker.BaseActivity;

public class SafetyNetBlockingActivity extends BaseActivity {

    /**
     * Created in onCreate, which always runs before onResume uses it.
     */
    public SafetyNetTokenStore safetyNetPresenter;

    public static void finishAndReturnToWelcome(SafetyNetBlockingActivity activity) {
        Logger2.logDebug("Safetynet", "finishAndReturnToWelcome");
        Intent intent = new Intent();
        intent.putExtra("resultKey", true);
        // -1 is Activity.RESULT_OK; the caller receives it with resultKey set to true.
        activity.setResult(-1, intent);
        activity.finish();
    }

    public static void openUrl(SafetyNetBlockingActivity activity, String url) {
        Intent webIntent = new Intent("android.intent.action.VIEW");
        webIntent.setData(Uri.parse(url));
        // Without a matching app, startActivity would throw ActivityNotFoundException, so a short
        // toast is shown instead.
        if (webIntent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(webIntent);
        } else {
            String errorMsg = "No application can handle this request.";
            Toast toast = Toast.makeText(activity, errorMsg, Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    @Override // com.pelsavio.tmmssuite.tracker.BaseActivity, android.app.Activity
    public final void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(2131558479);
        this.safetyNetPresenter = new SafetyNetTokenStore(AppGlobals.appContext);
        Intent intent = getIntent();
        String accountID = intent.getStringExtra("accountID");
        String license = intent.getStringExtra("license");
        ((TextView) findViewById(2131364340)).setText(getString(2131888207, new Object[]{accountID}));
        ((TextView) findViewById(2131364341)).setText(getString(2131888208, new Object[]{license}));
        TextView versionText = (TextView) findViewById(2131364350);
        ((Button) findViewById(2131362031)).setOnClickListener(new SafetyNetJapanLinkClickListener(this));
        ((Button) findViewById(2131362032)).setOnClickListener(new SafetyNetHubLinkClickListener(this));
        ((Button) findViewById(2131362033)).setOnClickListener(new SafetyNetCampaignLinkClickListener(this));
    }

    @Override // com.pelsavio.tmmssuite.tracker.BaseActivity, android.app.Activity
    public final void onStart() {
        super.onStart();
        Logger2.logDebug("Safetynet", "onStart called");
    }

    @Override // android.app.Activity
    public final void onRestart() {
        super.onRestart();
        Logger2.logDebug("Safetynet", "onRestart called");
    }

    @Override // android.app.Activity
    public final void onResume() {
        super.onResume();
        Logger2.logDebug("Safetynet", "onResume called");
        // Read afresh on every resume, so a token stored while another app was in front is used.
        String token = PreferenceHelper.getInstance(AppGlobals.appContext).getSafetynetAccessTokenByReferrer();
        this.safetyNetPresenter.checkRecovered(token, new AppCallbackAdapter(this, 18));
    }
}
