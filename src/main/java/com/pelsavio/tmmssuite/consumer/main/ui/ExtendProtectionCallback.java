/*
 * Routes billing-screen events to one ExtendProtection screen, using a kind number fixed at
 * construction. Kinds 0 to 4 handle a credential query, purchase success, loading done, purchase
 * error and billing-unsupported. Any other kind handles a done signal that may finish the screen
 * with a result. Each kind expects its own argument type, and a mismatched object fails at the
 * cast. Every branch returns Unit.INSTANCE.
 */
package com.pelsavio.tmmssuite.consumer.main.ui;

import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import app.billing.CredentialQueryEvent;
import app.billing.LoadingDone;
import app.billing.PurchaseError;
import app.billing.PurchaseSuccess;
import app.crash2.DoneSignal;
import app.dialog2.DialogBuilder;
import app.log.AppGlobals;
import app.log.Logger2;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class ExtendProtectionCallback implements Function1<Object, Unit> {
    public final int callbackKind;
    public final ExtendProtection protection;

    public ExtendProtectionCallback(ExtendProtection i, int i2) {
        this.callbackKind = i2;
        this.protection = i;
    }

    @Override
    public final Unit invoke(Object obj) {
        switch (this.callbackKind) {
            case 0: {
                CredentialQueryEvent event = (CredentialQueryEvent) obj;
                String TAG = ExtendProtection.TAG;
                ExtendProtection protection = this.protection;
                protection.dismissProgressDialog();
                // The credential query event's content is not read: the progress dialog closes and
                // the main entry starts with false.
                protection.startMainEntry(false);

                return Unit.INSTANCE;
            }
            case 1: {
                PurchaseSuccess success = (PurchaseSuccess) obj;
                String TAG1 = ExtendProtection.TAG;
                ExtendProtection extendProtection = this.protection;
                extendProtection.dismissProgressDialog();
                Toast.makeText(AppGlobals.appContext, 2131888725, 1).show();
                // Unlike kind 0, a completed purchase shows a long toast and starts the main entry
                // with true.
                extendProtection.startMainEntry(true);

                return Unit.INSTANCE;
            }
            case 2: {
                LoadingDone loadingDone = (LoadingDone) obj;
                String TAG2 = ExtendProtection.TAG;
                ExtendProtection protection = this.protection;
                // Loading done shows the progress dialog with false, so the spinner stays up until
                // a later event dismisses it.
                protection.showProgressDialog(false);

                return Unit.INSTANCE;
            }
            case 3: {
                PurchaseError event = (PurchaseError) obj;
                String TAG3 = ExtendProtection.TAG;
                ExtendProtection protection = this.protection;
                DialogBuilder builder = new DialogBuilder(protection);
                builder.setTitle(2131888622);
                // The event's error code is added after a blank line to the generic message.
                // Closing is left to a negative-button listener and a key listener, both bound to
                // this screen.
                builder.message = protection.getString(2131886825) + "\n\n#ERROR_CODE# " + event.errorCode;
                builder.messageSingleLine = true;
                builder.setNegativeButton(2131887572, new ExtendProtectionDialogListener(protection, 1));
                builder.keyListener = new ExtendProtectionKeyListener(protection, 2);
                builder.create().show();

                return Unit.INSTANCE;
            }
            case 4: {
                Integer cause = (Integer) obj;
                String TAG4 = ExtendProtection.TAG;
                ExtendProtection protection = this.protection;
                protection.dismissProgressDialog();
                Logger2.log(ExtendProtection.TAG, "ResponseHandler.RESPONSE_BILLING_UNSUPPORT --> show InAppNotSupport page ");
                // Billing-unsupported swaps the visible areas: the in-app-not-supported view
                // appears and the content, subscription and notification containers are hidden.
                // The Integer cause is not used.
                protection.viewHolder.inAppNotSupportView.setVisibility(View.VISIBLE);
                ((RelativeLayout) protection.viewHolder.contentLayout).setVisibility(View.GONE);
                protection.subscriptionContainer.setVisibility(View.GONE);
                protection.notificationContainer.setVisibility(View.GONE);

                return Unit.INSTANCE;
            }
            default: {
                DoneSignal result = (DoneSignal) obj;
                ExtendProtection protection = this.protection;
                // k_auth_done with RESULT_OK (-1) is returned only while the screen is resumed.
                // isResumed is cleared either way, so a later signal finishes it only if isResumed
                // is set true again.
                if (protection.isResumed) {
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("k_auth_done", true);
                    protection.setResult(-1, returnIntent);
                    protection.finish();
                }
                protection.isResumed = false;
                return Unit.INSTANCE;
            }
        }
    }
}
