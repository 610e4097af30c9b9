/*
 * Handles broadcasts for the service that registers it: each one stores the delivered context in
 * that service's shared static field, then builds an SSIDManager from the same context.
 */
package com.pelsavio.vpn.cloud.product.tmpwp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelsavio.vpn.cloud.utils.SSIDManager;

public class TmPWPProtectionService$YamatoModuleStateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        TmPWPProtectionService.mContext = context;

        new SSIDManager(context);
    }

}
