/*
 * A Kotlin Function1 that stands in for seven different callbacks of
 * PremiumFeaturesPurchaseActivity, with the kind choosing one. Each branch casts its argument to
 * the type that branch expects and returns Unit.INSTANCE, so an argument of another type throws
 * ClassCastException. Kind 5 shows the shared progress dialog that kinds 3 and 4 dismiss before
 * opening the main entry. Kind 2 finishes the activity only when pendingAuth was set by
 * ActivatePremClickListener.
 */
package com.pelsavio.tmmssuite.consumer.main.ui;

import android.content.Intent;
import android.widget.Toast;

import app.billing.CredentialQueryEvent;
import app.billing.LoadingDone;
import app.billing.PurchaseError;
import common.CommonUtils;
import app.dialog2.DialogBuilder;
import app.guard.SecurityHelper;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import dialog.listeners.DialogKeyListener;
import app.log.AppGlobals;
import app.receiver.DialogClickHandler;
import app.crash2.DoneSignal;

public final class PremiumFeaturesCallback implements Function1<Object, Unit> {
    /**
     * Values 0 to 5 pick their own branch; any other value takes the default branch, which expects
     * a PurchaseError.
     */
    public final int kind;
    public final PremiumFeaturesPurchaseActivity activity;

    public PremiumFeaturesCallback(PremiumFeaturesPurchaseActivity premiumFeaturesPurchaseActivity, int i) {
        this.kind = i;
        this.activity = premiumFeaturesPurchaseActivity;
    }

    @Override
    public final Unit invoke(Object obj) {
        PremiumFeaturesPurchaseActivity premiumFeaturesPurchaseActivity;
        switch (this.kind) {
            case 0:
                Integer it = (Integer) obj;
                premiumFeaturesPurchaseActivity = this.activity;
                String str = PremiumFeaturesPurchaseActivity.TAG;
                // The branch acts on the activity alone; the Integer value does not affect what
                // happens.
                SecurityHelper.showSimLockPrompt(premiumFeaturesPurchaseActivity);
                return Unit.INSTANCE;
            case 1:
                Boolean it2 = (Boolean) obj;
                premiumFeaturesPurchaseActivity = this.activity;
                String str2 = PremiumFeaturesPurchaseActivity.TAG;
                // Trial SKUs are reloaded whatever the Boolean value is.
                premiumFeaturesPurchaseActivity.loadTrialSkus();
                return Unit.INSTANCE;
            case 2:
                DoneSignal doneSignal = (DoneSignal) obj;
                premiumFeaturesPurchaseActivity = this.activity;
                // pendingAuth is cleared whether or not the activity finished. For example, a
                // first done signal with pendingAuth true sets result -1 with "k_auth_done",
                // finishes and clears the flag. A second signal then finds the flag false and does
                // nothing.
                if (premiumFeaturesPurchaseActivity.pendingAuth) {
                    Intent data = new Intent();
                    data.putExtra("k_auth_done", true);
                    premiumFeaturesPurchaseActivity.setResult(-1, data);
                    premiumFeaturesPurchaseActivity.finish();
                }
                premiumFeaturesPurchaseActivity.pendingAuth = false;
                return Unit.INSTANCE;
            case 3:
                CredentialQueryEvent it3 = (CredentialQueryEvent) obj;
                premiumFeaturesPurchaseActivity = this.activity;
                String str3 = PremiumFeaturesPurchaseActivity.TAG;
                premiumFeaturesPurchaseActivity.getClass();
                // Kinds 3 and 4 both dismiss the progress dialog and open the main entry; kind 4
                // first shows a long toast.
                CommonUtils.dismissProgressDialog();
                premiumFeaturesPurchaseActivity.openMainEntry();
                return Unit.INSTANCE;
            case 4:
                CredentialQueryEvent it4 = (CredentialQueryEvent) obj;
                premiumFeaturesPurchaseActivity = this.activity;
                String str4 = PremiumFeaturesPurchaseActivity.TAG;
                premiumFeaturesPurchaseActivity.getClass();
                CommonUtils.dismissProgressDialog();
                Toast.makeText(AppGlobals.appContext, 2131888725, Toast.LENGTH_LONG).show();
                premiumFeaturesPurchaseActivity.openMainEntry();
                return Unit.INSTANCE;
            case 5:
                LoadingDone it5 = (LoadingDone) obj;
                premiumFeaturesPurchaseActivity = this.activity;
                String str5 = PremiumFeaturesPurchaseActivity.TAG;
                premiumFeaturesPurchaseActivity.getClass();
                // Kinds 3 and 4 are the branches here that dismiss this dialog.
                CommonUtils.showProgressDialogWithContext(premiumFeaturesPurchaseActivity);
                return Unit.INSTANCE;
            default:
                PurchaseError it6 = (PurchaseError) obj;
                premiumFeaturesPurchaseActivity = this.activity;
                String str6 = PremiumFeaturesPurchaseActivity.TAG;
                DialogBuilder dialogBuilder = new DialogBuilder(premiumFeaturesPurchaseActivity);
                dialogBuilder.setTitle(2131888622);
                // The message is the base string, a blank line, "#ERROR_CODE# " and the code. For
                // example, error code 7 gives the base string followed by "\n\n#ERROR_CODE# 7".
                dialogBuilder.message = premiumFeaturesPurchaseActivity.getString(2131886825) + "\n\n#ERROR_CODE# " + it6.errorCode;
                dialogBuilder.canceledOnTouchOutside = true;
                dialogBuilder.setNegativeButton(2131887572, new DialogClickHandler(premiumFeaturesPurchaseActivity, 4));
                dialogBuilder.keyListener = new DialogKeyListener(premiumFeaturesPurchaseActivity, 1);
                // Tapping outside cancels the dialog. The negative button goes to
                // DialogClickHandler with kind 4, and key events go to DialogKeyListener with kind
                // 1.
                dialogBuilder.create().show();
                return Unit.INSTANCE;
        }
    }
}
