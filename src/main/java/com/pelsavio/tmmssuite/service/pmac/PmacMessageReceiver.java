/*
 * Receives the broadcast that carries a PMAC job result, decodes its Base64 payload into a
 * PmacMessage and routes it by action. A survey URL under GOTOURL or SURVEY is stored and handed
 * to SurveyManager. An in-app purchase message becomes a notification when the purchase setting
 * allows it. Any other action is shown only to users flagged as relevant.
 */
package com.pelsavio.tmmssuite.service.pmac;

import app.log.Logger2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.settings.PreferenceHelper2;

import com.pelsavio.android.base.util.Base64DecoderException;
import com.pelsavio.tmmssuite.service.JobResult;
import com.pelsavio.tmmssuite.service.localsurvey.SurveyConditionChecker;
import com.pelsavio.tmmssuite.service.localsurvey.SurveyManager;

import app.prefs.PrefsHolder;

public class PmacMessageReceiver extends BroadcastReceiver {
    private static final String LOG_TAG = Logger2.tagFor(PmacMessageReceiver.class);

    @Override
    public void onReceive(Context context, Intent intent) {
        // A broadcast without extras cannot carry a JobResult, so it is ignored.
        if (context != null && intent != null && intent.getExtras() != null) {
            Logger2.info(LOG_TAG, "receive broadcast: " + intent.getAction());

            JobResult jr = JobResult.getJobResult(intent.getExtras());
            if (jr != null) {
                try {
                    // The job result is Base64 text of the JSON message; it is decoded to bytes
                    // and built into a String before parsing.
                    PmacMessage pmac = PmacMessage.parseJson(new String(Logger2.decodeBase64((String) jr.result)));
                    // The identity check against EMPTY catches null or malformed JSON. NONE
                    // catches a missing or unrecognised action.
                    if (PmacMessage.EMPTY.equals(pmac) || pmac.getAction() == PmacMessage.Action.NONE) {
                        Logger2.warn(LOG_TAG, "empty or wrong content");
                    } else {
                        // A GOTOURL or SURVEY message whose URL is not a survey URL skips this
                        // branch and ends in the relevant-user check below.
                        if ((pmac.getAction() == PmacMessage.Action.GOTOURL || pmac.getAction() == PmacMessage.Action.SURVEY) && PmacSurvey.isSurvey(pmac.mUrl)) {
                            if (SurveyConditionChecker.INSTANCE.isSurveyAllowed()) {
                                Logger2.debug("TmmsSurvey", "received a new pmac survey");
                                // The raw Base64 result is stored, not the decoded JSON.
                                PmacSurvey.save(context, (String) jr.result, pmac);
                                SurveyManager surveyManager = SurveyManager.INSTANCE;
                                surveyManager.tryAddPmacSurvey();
                                // A notification is attempted only when the current PMAC match is
                                // null or expired, so an active survey is not replaced by a new
                                // prompt.
                                if (surveyManager.isPmacMatchExpired() || surveyManager.isPmacMatchNull()) {
                                    surveyManager.tryShowNotification(false);
                                }
                            }
                        } else if (pmac.getAction() == PmacMessage.Action.INAPPBUY) {
                            // Defaults to true, so purchase messages are shown unless the user
                            // turned them off.
                            if (PreferenceHelper2.prefs.getBoolean("notify_purchase_enable", true)) {
                                pmac.setNotification(context);
                            }
                        } else if (PrefsHolder.prefs.getBoolean("notification_relevant_user", false)) {
                            pmac.setNotification(context);
                        }
                    }
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
