/*
 * Drives call blocking from phone call states. onReceive registers a CallStateListener once.
 * onCallStateChanged runs license, feature and setting gates, then handles the ringing and
 * off-hook states: it resolves the number, predicts the call-log URI, shows a popup, and either
 * writes a history row or posts the number on the EventBus for a lookup. afterCheck takes a lookup
 * result and either blocks a ringing scam or spam call or shows the result. The static fields
 * lastNumber, callState, historyUri and pendingResult carry state between these calls.
 * onCallStateChanged must set lastNumber before a result arrives, or afterCheck parks that result
 * instead of applying it.
 */
package com.pelsavio.callblock.receiver;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.CallLog;
import android.telecom.CallScreeningService;
import android.telecom.TelecomManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.google.common.util.concurrent.e_2;
import app.callblock.CallBlockUtil;
import app.callblock.CallHistoryStore;
import app.callblock.CallManagerHolder;
import app.callblock.DefaultCallBlockProvider;
import app.callhistory.CallHistoryEntry;
import app.callblock.event.NumberGroup;
import app.callblock4.EmergencyContactStore;
import app.calls.CallHistoryUpdater;
import app.calls.CallStateListener;
import org.greenrobot.eventbus.EventBus;
import app.license.LicenseUtils;
import app.log.AppGlobals;
import app.log.Logger2;
import app.permission.util.SystemUtils;
import app.sim.SimCheckTask;

import com.pelsavio.callblock.service.CallScreeningServiceImplementation;
import com.pelsavio.callblock.ui.CallCheckResultPopupView;
import com.pelsavio.tmmssuite.service.CheckPhoneRequest;

import hub.config.HubFeatureFlags;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;

public class CallIncomingReceiver extends BroadcastReceiver {
    /**
     * Call-log URI predicted for the current call; it is overwritten on every ringing or off-hook
     * state that passes the gates.
     */
    public static String historyUri = "";
    /**
     * Holds a check result whose rawNumber did not match lastNumber. It is cleared when a new
     * unknown number is posted for lookup.
     */
    public static CheckPhoneRequest.Result pendingResult = null;
    public static CallStateListener phoneStateListener = null;
    /**
     * Last state passed to onCallStateChanged, stored before any gate runs. afterCheck blocks only
     * while this equals CALL_STATE_RINGING.
     */
    public static int callState = 0;
    /**
     * Number being handled, or empty after an idle state. It drops repeated callbacks for the same
     * number and is matched against each result's rawNumber.
     */
    public static String lastNumber = "";

    /**
     * A result for another number is parked and nothing else happens. A scam result blocks when
     * "block_scam" is on (default true), and a spam result blocks only when "block_spam" is on
     * (default false); both need a ringing call. The blocking branch returns early, so it never
     * sends the content-provider broadcast at the end.
     */
    public static void afterCheck(CheckPhoneRequest.Result result) {
        Logger2.debug(CallIncomingReceiver.class.getSimpleName(), "afterCheck : " + lastNumber + " rating : " + result.rating);
        int resultCode = CallBlockUtil.getCheckResultType(result);
        Logger2.debug(CallIncomingReceiver.class.getSimpleName(), "afterCheck : " + lastNumber + " resultCode : " + resultCode);
        if (!android.text.TextUtils.equals(lastNumber, result.rawNumber)) {
            pendingResult = result;
            return;
        }
        // 2001 is a scam result, 2002 a spam result
        if ((callState == TelephonyManager.CALL_STATE_RINGING)
                && ((resultCode == 2001
                && EmergencyContactStore.store.getBoolean("block_scam", true))
                || (resultCode == 2002
                && EmergencyContactStore.store.getBoolean("block_spam", false)))) {

            if(callState == TelephonyManager.CALL_STATE_RINGING) {
                Logger2.info(CallIncomingReceiver.class.getSimpleName(), "block number");
                Logger2.debug(CallIncomingReceiver.class.getSimpleName(), "block number : " + lastNumber);

                TelecomManager tm = (TelecomManager) AppGlobals.appContext.getSystemService(Context.TELECOM_SERVICE);

                // isInCall is reached only after the READ_PHONE_STATE check, since it requires
                // that permission.
                if ( SystemUtils.hasPermission(AppGlobals.appContext, Manifest.permission.READ_PHONE_STATE) &&
                        tm.isInCall()) {
                    // try to end this call, there are 2 styles in different android versions.
                    if (Build.VERSION.SDK_INT >= 28) {

                        if (SystemUtils.hasPermission(AppGlobals.appContext, Manifest.permission.ANSWER_PHONE_CALLS)) {
                            tm.endCall();
                        }

                    } else {
                        Logger2.error(CallIncomingReceiver.class.getSimpleName(), "cant end call on system API " + Build.VERSION.SDK_INT);
                    }
                }
            }

            // This second attempt runs whatever happened above. API 24 to 27 call the hidden
            // ITelephony.endCall through reflection; API 28 and up reject through the screening
            // service. Failures are logged and never rethrown.
            if (Build.VERSION.SDK_INT >= 24) {
                if(Build.VERSION.SDK_INT < 28) {
                    Context context = AppGlobals.appContext;
                    try {
                        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                        Method getITelephony = Class.forName(telephonyManager.getClass().getName())
                                .getDeclaredMethod("getITelephony");
                        getITelephony.setAccessible(true);
                        Object telephony = getITelephony.invoke(telephonyManager);
                        Class.forName(telephony.getClass().getName()).getDeclaredMethod("endCall").invoke(telephony);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Logger2.error(CallIncomingReceiver.class.getSimpleName(), "endCallForAndroid7 error : " + e);
                    }
                }
                else {
                    try {
                        // Uses the details stored by the latest onScreenCall; with none stored, no
                        // response is sent.
                        CallScreeningServiceImplementation service = CallScreeningServiceImplementation.instance;
                        if(service.callDetails != null) {
                            CallScreeningService.CallResponse callResponse =
                                    new CallScreeningService.CallResponse.Builder()
                                            .setDisallowCall(true)
                                            .setRejectCall(true)
                                            .build();
                            service.respondToCall(service.callDetails, callResponse);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Logger2.error(CallIncomingReceiver.class.getSimpleName(), "cant end call from service on system API " + Build.VERSION.SDK_INT + " " + e.getMessage());
                    }
                }

            }
            // SimCheckTask runs off the main thread after every block attempt, whichever branch
            // ran.
            AsyncTask.execute(new SimCheckTask(10));
            return;
        } else {
            // Types 4, 5, 6 and 101 show nothing here. Any other type replaces the current popup
            // with one showing the result's display name.
            switch (resultCode) {
                case 4:
                case 5:
                case 6:
                case 101:
                    break;
                default:
                    CallCheckResultPopupView resultPopup = CallCheckResultPopupView.getNewInstance();
                    resultPopup.displayName = result.displayName;
                    resultPopup.resultCode = CallBlockUtil.getCheckResultType(result);
                    resultPopup.show();
            }


        }
        // Tells receivers that stored call data changed; only the non-blocking path reaches this.
        Logger2.broadcast(AppGlobals.appContext, new Intent("com.pelsavio.callblock.CallHelper.ACTION_CONTENT_PROVIDER_UPDATED"));
    }

    /**
     * Nothing beyond storing the state happens if the license has expired, the call-block feature
     * flag is off, or e_2.shouldShowNotification() returns false. Ringing and off-hook share one
     * path that differs only in log type and event label, while idle resets the per-call state.
     */
    public static void onCallStateChanged(int state, String tel) {
        callState = state;
        Logger2.info(CallIncomingReceiver.class.getSimpleName(), "onCallStateChanged state : " + state);
        Logger2.debug(CallIncomingReceiver.class.getSimpleName(), "onCallStateChanged state : " + state + " number: " + tel);

        if(LicenseUtils.isLicenseExpired(AppGlobals.appContext)) {
            Logger2.info(CallIncomingReceiver.class.getSimpleName(), "license expired, skip");
            return;
        }
        if(!HubFeatureFlags.isIncludingCallBlock()) {
            Logger2.info(CallIncomingReceiver.class.getSimpleName(), "no callblock licnese, skip");
            return;
        }

        if(!e_2.shouldShowNotification()) {
            Logger2.info(CallIncomingReceiver.class.getSimpleName(), "callblock disabled, skip");
            return;
        }

        CallCheckResultPopupView resultPopupView;

        switch (state) {
            case TelephonyManager.CALL_STATE_OFFHOOK:
            case TelephonyManager.CALL_STATE_RINGING:
                // without a number, fall back to the one caught by the screening service
                if(tel==null || tel.isEmpty()) {
                    // The service's number is consumed and then cleared, so a later call that
                    // arrives without a number cannot reuse it.
                    String svcNumber = Build.VERSION.SDK_INT >= 24 ? CallScreeningServiceImplementation.lastNumber : null;
                    if (svcNumber != null && !svcNumber.isEmpty()) {
                        tel = svcNumber;
                        CallScreeningServiceImplementation.lastNumber = "";
                    }
                }
                CallHistoryEntry lastCallRecord = CallBlockUtil.getRecentCall();

                String uri = null;
                if(lastCallRecord!=null) {
                    // the new call is expected to take the next call log id
                    String newId = lastCallRecord.uri;
                    // Example: a last record ".../calls/41" yields id 41 and the URI
                    // ".../calls/42". The final path segment must parse as an integer, or
                    // Integer.valueOf throws.
                    String[] ary = newId.split("/");
                    String id = ary[ary.length - 1];
                    int finalId = Integer.valueOf(id);
                    uri = newId.replace(Integer.toString(finalId), Integer.toString(finalId + 1));
                }
                else {
                    // With no recent call, the log id 1 is assumed.
                    uri = CallLog.Calls.CONTENT_URI+"/1";
                }
                historyUri = uri;
                // Ringing is logged as an incoming call type, off-hook as outgoing.
                int callType = state == TelephonyManager.CALL_STATE_RINGING ? CallLog.Calls.INCOMING_TYPE : CallLog.Calls.OUTGOING_TYPE;

                // show private number
                if (TextUtils.isEmpty(tel)) {
                    Logger2.info(CallIncomingReceiver.class.getSimpleName(), "private number");
                    // An empty number always gets a popup and a history row of type 6. lastNumber
                    // stays unchanged, so each repeated callback without a number repeats this.
                    resultPopupView = CallCheckResultPopupView.getNewInstance();
                    resultPopupView.displayName = "";
                    resultPopupView.resultCode = 6;
                    resultPopupView.show();

                    // write to our db
                    try {
                        Logger2.debug(CallIncomingReceiver.class.getSimpleName(), "insertHistory : " + uri);
                        DefaultCallBlockProvider provider = (DefaultCallBlockProvider) CallManagerHolder.companion.getInstance();
                        CallHistoryStore.insertHistory(uri, "", "", "", 6, 0, callType, new Date().getTime());

                    } catch (Exception e) {
                        Logger2.error(CallIncomingReceiver.class.getSimpleName(), e.getMessage());
                    }
                } else if (lastNumber.equalsIgnoreCase(tel)) {
                    // already handled, skip
                    Logger2.debug(CallIncomingReceiver.class.getSimpleName(), "number : " + tel + " handled, skip this time");
                    return;
                } else {
                    Logger2.info(CallIncomingReceiver.class.getSimpleName(), "handle number");
                    Logger2.debug(CallIncomingReceiver.class.getSimpleName(), "handle number : " + tel);

                    // Set before any lookup is posted, so afterCheck can match the result and the
                    // duplicate check above skips repeat callbacks.
                    lastNumber = tel;

                    // A number with a contact name is stored as type 101 with that name, and no
                    // NumberGroup event is posted for it.
                    String displayName = CallBlockUtil.getContactName(tel);
                    if (!TextUtils.isEmpty(displayName)) {
                        Logger2.debug(CallIncomingReceiver.class.getSimpleName(), "insertHistory : " + uri);
                        DefaultCallBlockProvider provider = (DefaultCallBlockProvider) CallManagerHolder.companion.getInstance();
                        CallHistoryStore.insertHistory(uri, displayName, tel, "", 101, 0, callType, new Date().getTime());


                    } else {

                        // An unknown number goes out as a one-element NumberGroup labelled
                        // "incoming" when ringing or "incident" otherwise, and is stored as type 5
                        // with no name.
                        ArrayList<String> numberList = new ArrayList<>();
                        numberList.add(lastNumber);

                        // in case of checked but not get result, reset it
                        if (pendingResult != null) {
                            pendingResult = null;
                        }
                        if(state == TelephonyManager.CALL_STATE_RINGING) {
                            EventBus.getDefault().post(new NumberGroup("incoming", numberList));
                        }
                        else {
                            EventBus.getDefault().post(new NumberGroup("incident", numberList)); // outgoing call
                        }
                        try {
                            Logger2.debug(CallIncomingReceiver.class.getSimpleName(), "insertHistory : " + uri);
                            DefaultCallBlockProvider provider = (DefaultCallBlockProvider) CallManagerHolder.companion.getInstance();
                            CallHistoryStore.insertHistory(uri, "", tel, "", 5, 0, callType, new Date().getTime());
                        } catch (Exception e) {
                            Logger2.error(CallIncomingReceiver.class.getSimpleName(), "insertHistory error : " + e.getMessage());
                        }
                    }
                }
                break;
            case TelephonyManager.CALL_STATE_IDLE:
                // end call, remove popup view
                updateLastResult(3);
                // Clearing lastNumber lets the next call be handled again, even one from the same
                // number.
                lastNumber = "";

                // getInstance builds a popup if none exists, so dismiss never runs on null here.
                resultPopupView = CallCheckResultPopupView.getInstance();
                resultPopupView.dismiss();
                break;
            default:
        }
    }

    /**
     * Queues a CallHistoryUpdater with the given value on AsyncTask's executor; zero or negative
     * values are ignored. The idle state passes 3.
     */
    public static void updateLastResult(int i) {
        Logger2.debug(CallIncomingReceiver.class.getSimpleName(), "updateLastResult : " + i);
        if(i<=0) return;
        AsyncTask.execute(new CallHistoryUpdater(i));
    }

    /**
     * Each broadcast is logged. Only the first registers a CallStateListener for LISTEN_CALL_STATE
     * through the application context, and the static field stops later broadcasts from
     * registering again.
     */
    @Override
    public final void onReceive(Context context, Intent intent) {
        Logger2.debug(CallIncomingReceiver.class.getSimpleName(), intent.toString() + " " + Logger2.bundleToString(intent.getExtras()));
        if (phoneStateListener == null) {
            Logger2.info(CallIncomingReceiver.class.getSimpleName(), "registerPhoneStateListener");
            TelephonyManager telephonyManager = ((TelephonyManager) AppGlobals.appContext.getSystemService(android.content.Context.TELEPHONY_SERVICE));
            phoneStateListener = new CallStateListener();
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }
}
