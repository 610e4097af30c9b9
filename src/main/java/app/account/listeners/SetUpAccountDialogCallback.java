/*
 * Two-argument Kotlin callback run when an end-session attempt from the set-up-account dialog
 * finishes. Both arguments are cast to the AppAuth exception and end-session response types, but
 * their values never change the result. Mode 0 starts login with code 112, and any other mode
 * opens login with code 28; both return Unit.
 */
package app.account.listeners;

import com.pelsavio.tmmssuite.consumer.createaccount.ui.SetUpAccountDialog;

import net.openid.appauth.EndSessionResponse;
import common.CommonUtils;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import net.openid.appauth.AuthorizationException;

public final class SetUpAccountDialogCallback implements Function2 {
    public final int mode;
    public final SetUpAccountDialog dialog;

    public SetUpAccountDialogCallback(SetUpAccountDialog dialog, int mode) {
        this.mode = mode;
        this.dialog = dialog;
    }

    @Override
    public final Object invoke(Object authorizationException, Object signOutResponse) {
        SetUpAccountDialog dialog = this.dialog;
        int mode = this.mode;
        AuthorizationException e = (AuthorizationException) authorizationException;
        EndSessionResponse response = (EndSessionResponse) signOutResponse;
        String tag = SetUpAccountDialog.TAG;

        switch (mode) {
            case 0: {
                dialog.getClass();
                CommonUtils.Companion.startLogin(112, dialog);
                return Unit.INSTANCE;
            }
            default: {
                CommonUtils.Companion.openLogin(28, dialog);
                return Unit.INSTANCE;
            }
        }
    }
}
