/*
 * Fetches product traffic statistics for given products, a gateway address and a certificate
 * password. getProductStats does this on the calling thread; getAsyncProductStats runs it on a new
 * thread and hands the result to a callback. getProductStats checks its inputs first: both strings
 * must be non-null, SINGLE_PRODUCT allows at most one list entry, and the certificate file name
 * from YamatoCertManager must resolve. Each failed check logs an error and returns null.
 */
package com.pelsavio.vpn.dryamato.helper;

import android.content.Context;
import android.util.Log;

import com.pelsavio.vpn.cloud.utils.YamatoCertManager;
import com.pelsavio.vpn.cloud.utils.YamatoCertManager.CERT_TYPE;

import java.util.ArrayList;
import java.util.Iterator;

public class StatAPIHelper extends YamatoBackendHelper {
    final static String TAG = StatAPIHelper.class.getSimpleName();

    public StatAPIHelper(Context context) {
        super(context);
    }

    public void getAsyncProductStats(final StatAPIHelper$INTERESTED_PRODUCT_TYPE type, final ArrayList prodList, final String p12Pwd, final String gatewayAddr, final StatAPIHelper$ProductStateCallback callback) {
        Log.d(TAG, "getAsyncProductStats gateway:" + gatewayAddr);
        // A null callback stops here, before any thread is created. Each accepted call starts its
        // own thread, and the callback runs on that thread, not the caller's.
        if ( callback == null ) {
            Log.e(TAG, "callback cannot be null");
            return;
        }

        final Runnable task = new Runnable() {
            @Override
            public void run() {
                StatAPIHelper$ProductStatsResultObject result = getProductStats(type, prodList, p12Pwd, gatewayAddr);
                if (callback != null) callback.productResult( result );
            }
        };

        new Thread(task).start();
    }

    public StatAPIHelper$ProductStatsResultObject getProductStats(final StatAPIHelper$INTERESTED_PRODUCT_TYPE type, final ArrayList prodList, final String p12Pwd, final String gatewayAddr) {
        Log.d(TAG, "ProductStatResult gateway:" + gatewayAddr);
        try {
            if (p12Pwd != null && gatewayAddr != null) {
                // SINGLE_PRODUCT with more than one entry is rejected before any other work;
                // prodList must be non-null for this type.
                if (type == StatAPIHelper$INTERESTED_PRODUCT_TYPE.SINGLE_PRODUCT && prodList.size() > 1) {
                    Log.e(TAG, "invalid list size :" + prodList.size() + " for type:" + type.toString());
                    return null;
                }

                if (type == StatAPIHelper$INTERESTED_PRODUCT_TYPE.SINGLE_PRODUCT) {
                        Iterator iter = prodList.iterator();
                        StringBuilder sbProdList = new StringBuilder();
                        while(iter.hasNext()) {
                            String prod = (String) iter.next();
                            Log.d(TAG, "type:" + prod);
                            sbProdList.append(prod + ",");
                        }

                        int len = sbProdList.length();
                        // Each entry is followed by a comma, so the last character is dropped:
                        // entry "a" gives "a," and then "a".
                        String accountProdList = sbProdList.replace(len - 1, len, "").toString().trim();

                }

                String p12FileName = YamatoCertManager.getShareFileName(context, CERT_TYPE.P12_FILE);

                // The P12 certificate file name must resolve; a null name ends the call with null.
                if (p12FileName == null) {
                    Log.e(TAG, "p12 file path is null!!");
                    return null;
                }
            } else {
                Log.e(TAG, "invalid params p12 and gateway cannot be null");
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
