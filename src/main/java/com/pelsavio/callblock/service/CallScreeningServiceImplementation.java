/*
 * Call screening service that saves each screened call's number and details for
 * CallIncomingReceiver. The number fills in phone states that arrive without one, and the details
 * let afterCheck reject the call. Below API 26 it also reports a ringing call to the receiver
 * directly.
 */
package com.pelsavio.callblock.service;

import app.log.Logger2;

import android.net.Uri;
import android.os.Build;
import android.telecom.Call;
import android.telecom.CallScreeningService;
import android.telephony.TelephonyManager;

import com.pelsavio.callblock.receiver.CallIncomingReceiver;

public class CallScreeningServiceImplementation extends CallScreeningService {

    private static final String TAG = "CallScreeningServiceImplementation";

    /**
     * Set in onCreate; the receiver reaches callDetails through it.
     */
    public static CallScreeningServiceImplementation instance = null;
    public static String lastNumber = "";
    public Call.Details callDetails = null;

    @Override
    public final void onCreate() {
        super.onCreate();
        instance = this;
    }

    @Override
    public final void onScreenCall(Call.Details callDetails) {
        Logger2.info(TAG, "onScreenCall");
        Logger2.debug(TAG, "onScreenCall detail :  " + callDetails.toString());
        Logger2.debug(TAG, "onScreenCall detail extras :  " + Logger2.bundleToString(callDetails.getIntentExtras()));

        try {
            Uri handle = callDetails.getHandle();

            // The number is the part after the first colon, so "tel:0312345678" gives
            // "0312345678". A handle without a colon throws, and the exception is only logged.
            // Encoded spaces are then removed.
            String tel = handle.toString().split(":")[1];
            if (tel != null) {
                tel = tel.replace("%20", "");
            }

            Logger2.debug(TAG, "onScreenCall tel :  " + tel);

            lastNumber = tel;
            this.callDetails = callDetails;

            // below 8.0, notify the receiver directly
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                CallIncomingReceiver.onCallStateChanged(TelephonyManager.CALL_STATE_RINGING, tel);
            }
        } catch (Exception e) {
            Logger2.error(TAG, "onScreenCall failed :  " + e.getMessage());
        }
    }
}
