/*
 * Handles the two buttons of SignInTiPopupActivity, chosen by type. Type 0 logs an easy-activate
 * sign-in and launches sign-in with the activity's account name and the referrer CAID. Any other
 * type logs a cancel, updates the sign status, runs the job manager's cancel steps and returns
 * result code 102. Both paths finish the popup.
 */
package com.pelsavio.tmmssuite.consumer.main.ui;

import android.view.View;

import com.pelsavio.tmmssuite.service.NetworkJobManager;
import com.pelsavio.tmmssuite.service.PreferenceHelper;
import com.pelsavio.tmmssuite.tracker.FireBaseTracker;

import common.CommonUtils;
import app.log.AppGlobals;

public final class SignInTiPopupClickListener implements View.OnClickListener {
    public final int type;
    public final SignInTiPopupActivity activity;

    public SignInTiPopupClickListener(SignInTiPopupActivity signInTiPopupActivity, int i) {
        this.type = i;
        this.activity = signInTiPopupActivity;
    }

    @Override
    public final void onClick(View view) {
        SignInTiPopupActivity signInTiPopupActivity = this.activity;
        switch (this.type) {
            case 0:
                FireBaseTracker.getInstance(AppGlobals.appContext).trackEasyActivateSignIn();
                // The CAID is read at click time from the application context's PreferenceHelper,
                // so the current stored value is passed on.
                String cAIDByReferrer = PreferenceHelper.getInstance(signInTiPopupActivity.getApplicationContext()).getCAIDByReferrer();
                CommonUtils.launchSignIn(4, 0, signInTiPopupActivity, null, null, "sign_in", signInTiPopupActivity.accountName, cAIDByReferrer);
                signInTiPopupActivity.finish();
                return;
            default:
                FireBaseTracker.getInstance(AppGlobals.appContext).trackEasyActivateCancel();
                NetworkJobManager.getInstance(AppGlobals.appContext).trackSignStatus();
                // Both job-manager calls run before the result is set, so their effects are in
                // place when the caller resumes.
                signInTiPopupActivity.jobManager.startFakeSignIn(false);
                signInTiPopupActivity.jobManager.setPrefillEmail("");
                // Set before finish() so the caller receives code 102, with the popup's own launch
                // intent as the data.
                signInTiPopupActivity.setResult(102, signInTiPopupActivity.getIntent());
                signInTiPopupActivity.finish();
                return;
        }
    }
}
