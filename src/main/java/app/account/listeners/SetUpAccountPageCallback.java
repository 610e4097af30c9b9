/*
 * Two-argument Kotlin callback run when an end-session attempt started from the set-up-account
 * page finishes. The exception and response arguments are cast to their AppAuth types, but the
 * result depends only on the mode. Mode 0 starts login with code 112, and any other value opens
 * login with code 28. Unit is returned in both cases.
 */
package app.account.listeners;

import com.pelsavio.tmmssuite.consumer.createaccount.ui.SetUpAccountPageActivity;

import net.openid.appauth.EndSessionResponse;
import common.CommonUtils;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import net.openid.appauth.AuthorizationException;

public final class SetUpAccountPageCallback implements Function2 {
    public final int mode;
    public final SetUpAccountPageActivity activity;

    public SetUpAccountPageCallback(SetUpAccountPageActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final Object invoke(Object authorizationException, Object signOutResponse) {
        SetUpAccountPageActivity activity = this.activity;
        int mode = this.mode;
        AuthorizationException e = (AuthorizationException) authorizationException;
        EndSessionResponse response = (EndSessionResponse) signOutResponse;
        String tag = SetUpAccountPageActivity.TAG;
        
        switch (mode) {
            case 0: {
                activity.getClass();
                CommonUtils.Companion.startLogin(112, activity);
                return Unit.INSTANCE;
            }
            default: {
                CommonUtils.Companion.openLogin(28, activity);
                return Unit.INSTANCE;
            }
        }
    }
}
