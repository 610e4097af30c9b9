/*
 * When started with command 1, the service stores a gateway and credential from the intent and
 * starts a looper thread. Every 50 seconds that thread asks StatAPIHelper, asynchronously, for the
 * stats of the product codes that ProductsGatherer reports. The statsCb callback turns each
 * product result into an "ACTION_TRAFFIC_STATS" broadcast carrying the product type, the blocked
 * count and the monthly bytes saved and used. Gateway and credential are shared fields; any left
 * null are filled from PreferenceUtils before each request. Binding is not supported.
 */
package com.pelsavio.vpn.dryamato.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.pelsavio.vpn.dryamato.helper.ProductsGatherer;
import com.pelsavio.vpn.dryamato.helper.StatAPIHelper;
import com.pelsavio.vpn.dryamato.helper.StatAPIHelper$INTERESTED_PRODUCT_TYPE;
import com.pelsavio.vpn.dryamato.helper.StatAPIHelper$ProductStateCallback;
import com.pelsavio.vpn.dryamato.helper.StatAPIHelper$ProductStatsResult;
import com.pelsavio.vpn.dryamato.helper.StatAPIHelper$ProductStatsResultObject;
import com.pelsavio.vpn.utils.PreferenceUtils;

public class TrafficDataService extends Service {
    static final String TAG = TrafficDataService.class.getSimpleName();

    /**
     * Message "what" value that triggers one fetch and schedules the next.
     */
    static final int CONTINUE_RUN = 1;

    /**
     * Bound to the worker looper; its own handleMessage uses this field to reschedule itself.
     */
    Handler handler;
    private String gateway;
    private String p12Pwd;

    /**
     * Created on the first run and reused by later start commands; only the Handler is replaced.
     */
    private HandlerThread handlerTheaad;


    /**
     * Receives the async stats result from getAsyncProductStats and sends one broadcast per
     * product result.
     */
    public StatAPIHelper$ProductStateCallback statsCb = new StatAPIHelper$ProductStateCallback() {
        @Override
        public void productResult(StatAPIHelper$ProductStatsResultObject statsResults) {
            try {
                // A null response or an empty list is logged and produces no broadcast at all.
                if(statsResults == null ||
                        statsResults.productResultList == null || statsResults.productResultList.size() <= 0) {
                    Log.d(TAG, "productResult is null or length < 0");
                    return;
                }

                for(StatAPIHelper$ProductStatsResult result : statsResults.productResultList) {
                    // The blocked count belongs to the whole response, not to each product, so
                    // every product's broadcast carries the same value, or "0" when it is absent.
                    String wtpBlocked = (statsResults != null && statsResults.wtpBlocked != null) ? statsResults.wtpBlocked.count : "0";
                    notifyProducts(result, wtpBlocked);
                }
            } catch (Exception e) {
                // Exceptions are caught here so that a bad result never propagates back into
                // StatAPIHelper.
                e.printStackTrace();
            }
        }
    };

    /**
     * Runs on the worker thread each time CONTINUE_RUN is handled; the result arrives later
     * through statsCb, not as a return value.
     */
    final void getEnabledProductStats() {
        Log.d(TAG, "getEnabledProductStats");
        // Must run before the request so that null gateway or credential fields are filled from
        // preferences first.
        updateTwoWayRequiredParams();
        final ProductsGatherer gather = new ProductsGatherer(this.getApplicationContext());
        final StatAPIHelper helper = new StatAPIHelper(this.getApplicationContext());
        helper.getAsyncProductStats(StatAPIHelper$INTERESTED_PRODUCT_TYPE.ALL_ENABLED, gather.getProductCodeList(), p12Pwd, gateway, statsCb);
    }

    final void notifyProducts(StatAPIHelper$ProductStatsResult result, String wtpBlocked) {
        try {
            Log.d(TAG, "notifyProduct: " + result.productType);
            Log.d(TAG, "#####################################");
            final Intent intent = new Intent("ACTION_TRAFFIC_STATS");
            intent.putExtra("KEY_YAMATO_PRODUCT_TYPE", result.productType);
            intent.putExtra("KEY_YAMATO_TRAFFIC_WTP_BLOCKED", wtpBlocked);
            // Both monthly fields must be non-null; a null one throws, the exception is caught
            // below, and that product's broadcast is skipped.
            intent.putExtra("KEY_YAMATO_TRAFFIC_BYTES_SAVED", result.bytesSavedThisMonth.count);
            intent.putExtra("KEY_YAMATO_TRAFFIC_BYTES_USED", result.bytesUsagedThisMonth.count);

            Log.d(TAG, "byte saved: " + result.bytesSavedThisMonth.count + " , byte used: "+ result.bytesUsagedThisMonth.count );
            this.sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void runTrafficThread() {
        // Starts the thread only once; later calls attach a new Handler to the same looper.
        if(handlerTheaad == null) {
            handlerTheaad = new HandlerThread("TrafficMonitor");
            handlerTheaad.start();
        }
        handler = new Handler(handlerTheaad.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case CONTINUE_RUN: {
                        getEnabledProductStats();

                        // Reschedules itself after starting the async fetch, so fetches begin
                        // about 50,000 ms apart no matter when the results arrive.
                        handler.sendEmptyMessageDelayed(CONTINUE_RUN, 50 * 1000);
                        break;
                    }

                    default:
                        break;
                }

            }
        };

        // The first fetch runs right away instead of after the delay.
        handler.sendEmptyMessage(CONTINUE_RUN);
    }

    /**
     * Only fills fields that are still null, so values given by a start command take precedence
     * over preferences.
     */
    private void updateTwoWayRequiredParams() {
        if(gateway == null) {
            gateway = PreferenceUtils.getCurrentVPNGateway(this.getApplicationContext());
        }
        if(p12Pwd == null) {
            p12Pwd = PreferenceUtils.getCertPwd(this.getApplicationContext());
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Android passes a null intent when it restarts the service on its own; nothing is started
        // in that case.
        if(intent != null) {
            // A missing extra yields -1, which reaches the default case and is ignored.
            final int command = intent.getIntExtra("KEY_YAMATO_TRAFFIC_SERV_COMMAND", -1);
            Log.d(TAG, "command:" + command);
            switch (command) {
                case 1:
                    // Both fields are overwritten even with null; a null value is later replaced
                    // from preferences by updateTwoWayRequiredParams.
                    gateway = intent.getStringExtra("KEY_YAMATO_TRAFFIC_SERV_GATEWAY");
                    p12Pwd = intent.getStringExtra("KEY_YAMATO_TRAFFIC_SERV_P12CRENDENTIAL");
                    runTrafficThread();
                    break;
                default:
                    break;
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }
}
