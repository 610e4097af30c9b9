/*
 * A PrioritizedDialog whose show method starts one prompt activity for result, chosen by
 * promptType; the first constructor argument goes to the superclass. Request codes group the
 * screens. 4040 is used for the NPS and PMAC surveys, 4041 for the rate dialog, and 4042 for the
 * cross-promotion popup and PromotionActivity. 4020 and 4021 are used for the two what's-new
 * screens.
 */
package com.pelsavio.tmmssuite.consumer.main.ui;

import android.app.Activity;
import android.content.Intent;

import app.log.Logger2;
import com.pelsavio.tmmssuite.consumer.trymoreapps.CrossPromotionPopup;
import com.pelsavio.tmmssuite.consumer.wtp.contentshield.PromotionActivity;
import com.pelsavio.tmmssuite.service.localsurvey.NPSSurveyActivity;
import com.pelsavio.tmmssuite.service.pmac.PmacSurveyActivity;

public final class PromptActivityLauncher extends PrioritizedDialog {
    public final int promptType;

    public PromptActivityLauncher(int i, int i2) {
        super(i);
        this.promptType = i2;
    }

    @Override // com.pelsavio.tmmssuite.consumer.main.ui.PrioritizedDialog
    public final void show(Activity activity) {
        switch (this.promptType) {
            case 0:
                // The rate prompt sets a flag on the intent and records its source as FromAuto in
                // rate_extra_from.
                Intent intent = new Intent(activity, RateDialogActivity.class);
                intent.addFlags(67108864);
                intent.putExtra("rate_extra_from", "FromAuto");
                activity.startActivityForResult(intent, 4041);
                return;
            case 1:
                // Types 1 and 4 both open NPSSurveyActivity, and types 2 and 5 both open
                // PmacSurveyActivity, each pair with the same code and transition.
                activity.startActivityForResult(new Intent(activity, NPSSurveyActivity.class), 4040);
                // Called right after the start so that the given enter animation applies to this
                // launch.
                activity.overridePendingTransition(2130772031, -1);
                return;
            case 2:
                activity.startActivityForResult(new Intent(activity, PmacSurveyActivity.class), 4040);
                activity.overridePendingTransition(2130772031, -1);
                return;
            case 3:
                Logger2.debug("TryMoreAppsController", "show cross promote popup");
                // The popup's intent has a flag set before it starts, and types 3 and 7 behave the
                // same way, including the log line.
                activity.startActivityForResult(new Intent(activity, CrossPromotionPopup.class).setFlags(268435456), 4042);
                return;
            case 4:
                activity.startActivityForResult(new Intent(activity, NPSSurveyActivity.class), 4040);
                activity.overridePendingTransition(2130772031, -1);
                return;
            case 5:
                activity.startActivityForResult(new Intent(activity, PmacSurveyActivity.class), 4040);
                activity.overridePendingTransition(2130772031, -1);
                return;
            case 6:
                activity.startActivityForResult(new Intent(activity, PromotionActivity.class), 4042);
                activity.overridePendingTransition(2130772031, -1);
                return;
            case 7:
                Logger2.debug("TryMoreAppsController", "show cross promote popup");
                activity.startActivityForResult(new Intent(activity, CrossPromotionPopup.class).setFlags(268435456), 4042);
                return;
            case 8:
                activity.startActivityForResult(new Intent(activity, WhatIsNewActivity.class), 4020);
                activity.overridePendingTransition(2130772031, -1);
                return;
            default:
                // Any type outside 0 to 8 falls back to the Landedor what's-new screen.
                activity.startActivityForResult(new Intent(activity, WhatIsNewActivityLandedor.class), 4021);
                activity.overridePendingTransition(2130772031, -1);
                return;
        }
    }
}
