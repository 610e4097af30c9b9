/*
 * A Kotlin Function1 callback for InputAKActivity whose kind picks the action. Kind 0 leads to the
 * main entry screen or the feature gate after a delay, kind 1 finishes the activity, and any other
 * kind opens the main entry with the granted feature list. Delayed work runs as an InputAKRunnable
 * posted on the main looper, and each call returns Unit.INSTANCE.
 */
package com.pelsavio.tmmssuite.consumer.license.ui;

import app.onboarding.EditionType;
import app.onboarding.EnabledFeatureList;
import app.onboarding.WelcomeIntroPrefs;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;


import com.pelsavio.tmmssuite.consumer.main.ui.EmptyUiMarker;
import com.pelsavio.tmmssuite.consumer.main.ui.TmmsSuiteComMainEntry;
import com.pelsavio.tmmssuite.sso.AppAuthHandleActivity;
import com.pelsavio.tmmssuite.tracker.ABTest;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class InputAKLambda implements Function1 {
    public final int kind;
    public final InputAKActivity activity;

    public InputAKLambda(InputAKActivity instance, int i) {
        this.kind = i;
        activity = instance;
    }

    @Override
    public final Object invoke(Object arg) {
        switch (kind) {
            case 0:
                // Nothing happens while AppAuthHandleActivity.sessionActive is set.
                if (!AppAuthHandleActivity.sessionActive) {
                    EditionType editionType = ABTest.welcomeIntroMode();
                    // When the main UI was already shown, or the welcome-intro edition is neither
                    // FULL nor LITE, the main entry starts and InputAKRunnable kind 1 finishes
                    // this activity after 300 ms. Otherwise InputAKRunnable kind 0 opens the
                    // input_key feature after 500 ms.
                    if (WelcomeIntroPrefs.isMainUiShown() || editionType != EditionType.FULL
                            && editionType != EditionType.LITE) {
                        activity.startActivity(
                                new Intent(activity, TmmsSuiteComMainEntry.class));
                        new Handler(Looper.getMainLooper()).postDelayed(
                                new InputAKRunnable(activity, 1), 300);
                    } else {
                        new Handler(Looper.getMainLooper()).postDelayed(
                                new InputAKRunnable(activity, 0), 500);
                    }
                }
                break;
            case 1:
                EmptyUiMarker uiMarker = (EmptyUiMarker) arg;
                activity.finish();
                break;
            default:
                EnabledFeatureList enabledFeature = (EnabledFeatureList) arg;
                InputAKActivity inputAkActivity = activity;
                Intent intent = new Intent(inputAkActivity, TmmsSuiteComMainEntry.class);
                intent.addFlags(4194304);
                intent.putExtra("from_page", 104);
                // The granted items extra is added only for a non-null, non-empty list, so an
                // empty list leaves the extra absent.
                if (enabledFeature.items != null && !enabledFeature.items.isEmpty()) {
                    intent.putExtra("key_granted_p", enabledFeature.items);
                }
                InputAKActivity inputAkActivity1 = activity;
                // The progress dialog is dismissed before the main entry starts and this activity
                // finishes.
                inputAkActivity1.dismissProgressDialog();
                inputAkActivity1.startActivity(intent);
                inputAkActivity1.finish();
        }
        return Unit.INSTANCE;
    }
}
