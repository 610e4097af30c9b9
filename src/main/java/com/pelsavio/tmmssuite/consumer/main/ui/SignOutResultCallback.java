/*
 * Two-argument Kotlin callback for AccountSettingsHelper whose meaning depends on type. Type 0
 * stores a Boolean and a String into the helper's pending fields. Any other type handles an
 * AppAuth end-session result. A result with no exception and a non-null response is logged and
 * passed on with the application context. Any other result is logged and handed to a
 * DeferredAction on the main thread.
 */
package com.pelsavio.tmmssuite.consumer.main.ui;

import android.os.Handler;
import android.os.Looper;

import net.openid.appauth.EndSessionResponse;
import app.log.Logger2;
import app.dispatch3.DeferredAction;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import net.openid.appauth.AuthorizationException;

public final class SignOutResultCallback implements Function2 {
    public final int type;
    public final AccountSettingsHelper helper;

    public SignOutResultCallback(AccountSettingsHelper accountSettingsHelper, int i) {
        this.type = i;
        this.helper = accountSettingsHelper;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        switch (this.type) {
            case 0:
                Boolean bool = (Boolean) obj;
                String str = (String) obj2;
                AccountSettingsHelper accountSettingsHelper = this.helper;
                // Both values are stored as given, null included, replacing whatever was pending
                // before.
                accountSettingsHelper.pendingRefresh = bool;
                accountSettingsHelper.pendingKey = str;
                return Unit.INSTANCE;
            default:
                AuthorizationException authorizationException = (AuthorizationException) obj;
                EndSessionResponse signOutResponse = (EndSessionResponse) obj2;
                AccountSettingsHelper accountSettingsHelper2 = this.helper;
                // Success needs both conditions; a null exception with a null response still
                // counts as an error.
                if (authorizationException == null && signOutResponse != null) {
                    Logger2.i("AppAuth", "start sign out tmms");
                    com.google.common.util.concurrent.f.signOut(accountSettingsHelper2.activity.getApplicationContext(), "user signout manually", true);
                } else {
                    // Stays -1 when there is no exception, so the deferred action then receives -1
                    // instead of an AppAuth error code.
                    int i = -1;
                    if (authorizationException != null) {
                        // Null error or description fields become placeholders, so the log line
                        // always has three comma-separated parts, for example
                        // "-1,null_err,null_desc".
                        String str2 = authorizationException.error;
                        if (str2 == null) {
                            str2 = "null_err";
                        }
                        String str3 = authorizationException.errorDescription;
                        i = authorizationException.code;
                        String str4 = str3 != null ? str3 : "null_desc";
                        Logger2.i("sign out error", i + "," + str2 + "," + str4);
                    } else {
                        Logger2.i("sign out error", "end session response is null");
                    }
                    // Posted to the main looper, so it runs on the main thread after this callback
                    // returns, whichever thread delivered the result.
                    new Handler(Looper.getMainLooper()).post(new DeferredAction(i, 5, accountSettingsHelper2));
                }
                return Unit.INSTANCE;
        }
    }
}
