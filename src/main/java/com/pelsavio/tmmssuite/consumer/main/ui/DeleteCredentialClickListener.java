/*
 * Handles a tap on a saved account's delete icon by opening a confirmation dialog. The account's
 * email is formatted into the message, and the entry's is_oidc flag (default false) and
 * credential_id are read and logged. The AccountRemoveDialogListener, given the row position, is
 * attached to the negative button, not the positive one.
 */
package com.pelsavio.tmmssuite.consumer.main.ui;

import android.view.View;

import org.json.JSONObject;

import app.dialog2.DialogBuilder;
import app.log.Logger2;
import app.receiver.DialogDismissListener;

public final class DeleteCredentialClickListener implements View.OnClickListener {
    public final SsoAccountAdapter adapter;
    public final JSONObject account;
    public final String email;
    public final int position;

    public DeleteCredentialClickListener(SsoAccountAdapter adapter, JSONObject account, String email, int i) {
        this.adapter = adapter;
        this.account = account;
        this.email = email;
        this.position = i;
    }

    @Override
    public final void onClick(View p1) {
        boolean isOidc = this.account.optBoolean("is_oidc", false);
        String credentialId = this.account.optString("credential_id");
        Logger2.log("SsoLoginUI", "delete credential_id:" + credentialId + ", OIDC:" + isOidc);
        SsoLoginActivity context = this.adapter.activity;
        // The message resource must contain a format specifier for the email; String.format fills
        // it.
        String content = String.format(context.getString(2131888395), email);

        DialogBuilder builder = new DialogBuilder(context);
        builder.setTitle(2131888396);
        builder.message = content;
        builder.setPositiveButton(2131886632, new DialogDismissListener(27));
        builder.setNegativeButton(2131887451, new AccountRemoveDialogListener(context, position, isOidc, credentialId, email));
        builder.create().show();
    }
}
