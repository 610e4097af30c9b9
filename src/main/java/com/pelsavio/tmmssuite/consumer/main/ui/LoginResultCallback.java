/*
 * Handles the result of the password check started by the sign-out preference in
 * SettingsPreferenceClickListener3. A success with an initialized app context asks AppAuthManager
 * to refresh the access token, and a SignOutResultCallback in mode 1 takes over from there. Any
 * other result shows an error dialog chosen by the error code, except code 51001, which shows
 * nothing. The callback always returns Unit.INSTANCE, whichever branch runs.
 */
package com.pelsavio.tmmssuite.consumer.main.ui;

import android.content.Context;

import com.pelsavio.tmmssuite.sso.AppAuthHandleActivity;

import java.io.Serializable;

import app.log.AppGlobals;
import app.crash2.AppAuthManager;
import app.dialog2.DialogBuilder;
import app.debug.DialogDismissClick;
import callback.LoginCallback;

import kotlin.Unit;

public final class LoginResultCallback implements LoginCallback {
    public final AccountSettingsHelper settings;

    public LoginResultCallback(AccountSettingsHelper settings) {
        this.settings = settings;
    }

    @Override
    public final Unit onLoginResult(Object activityArg, Object successArg, Object firstTextArg, Object secondTextArg, Object thirdTextArg, Serializable errorCodeArg) {
        AppAuthHandleActivity containerActivity = (AppAuthHandleActivity) activityArg;
        Boolean success = (Boolean) successArg;
        String firstText = (String) firstTextArg;
        String secondText = (String) secondTextArg;
        String thirdText = (String) thirdTextArg;
        Integer errorCode = (Integer) errorCodeArg;
        AccountSettingsHelper settings = this.settings;
        Context appContext = AppGlobals.appContext;
        // Unboxing throws NullPointerException if the caller passed a null success flag.
        boolean succeeded = success;
        Context context = settings.activity;

        // A success only counts when AppGlobals.appContext is set; a success with a null app
        // context falls through to the error-code checks below.
        if (succeeded && appContext != null) {
            AppAuthManager.refreshAccessToken(context, settings.toString(), new SignOutResultCallback(settings, 1));
        } else if (errorCode.intValue() == 51003) {
            DialogBuilder builder = new DialogBuilder(context);
            builder.setTitle(2131888750);
            builder.setMessage(2131886373);
            builder.setPositiveButton(2131887572, new DialogDismissClick(16));
            builder.create().show();
        } else if (errorCode.intValue() != 51001) {
            String baseMsg = context.getString(2131887475);
            if (errorCode.intValue() == 51004) {
                baseMsg = context.getString(2131887459);
            }
            DialogBuilder builder = new DialogBuilder(context);
            builder.setTitle(2131888750);
            // The message field is set directly because the text is built at runtime rather than
            // taken from a single resource ID.
            builder.message = baseMsg + "\n\nERROR_CODE: " + errorCode;
            builder.setPositiveButton(2131887572, new DialogDismissClick(17));
            builder.create().show();
        }
        Unit unit = Unit.INSTANCE;
        return unit;
    }
}
