/*
 * Holds the SDK's process-wide state in a lazily created singleton and passes EventBus events on
 * to one host-supplied LandeDorInteractHandler. initWithApplicationContext must run first: it
 * stores the context that getApp, getTmmsSettings and stopASBackgroundService read, and it fills
 * the static server, product and language values. setASInteractHandler registers the manager on
 * the default EventBus and removeASInteractHandler unregisters it, so the @Subscribe methods
 * receive events only while a handler is set. The manager also keeps a MediaProjectionManager and
 * a result code and intent, which are only stored and handed back.
 */
package com.pelsavio.landedor_sdk.manager;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.util.Log;

import com.pelsavio.landedor_sdk.common.AsConstant;
import com.pelsavio.landedor_sdk.database.MsgRepository;
import com.pelsavio.landedor_sdk.event.evAnalytics;
import com.pelsavio.landedor_sdk.event.evHideEntryPoint;
import com.pelsavio.landedor_sdk.event.evRespHandler;
import com.pelsavio.landedor_sdk.event.evSendMsg;
import com.pelsavio.landedor_sdk.event.evSessionStatusChange;
import com.pelsavio.landedor_sdk.event.evSetTmms;
import com.pelsavio.landedor_sdk.event.evTmmsDebugLog;
import com.pelsavio.landedor_sdk.service.ASService;
import com.pelsavio.landedor_sdk.tmms.TmmsInteractor;
import com.pelsavio.landedor_sdk.util.SpUtil;
import com.pelsavio.landedor_sdk.util.ToastUtils;
import com.pelsavio.landedor_sdk.watcher.LandeDorInteractHandler;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class LandeDorManager {
    private static final String TAG = "LandeDorManager";
    /**
     * Both server prefixes are set from TmmsInteractor.getASServer() in initWithApplicationContext
     * and stay null before that call.
     */
    public static String sAsServerUrlPrefix ;
    public static String sMaintainServerUrlPrefix;
    public static String sProductID = null;
    public static String sDefSystemLanguage = null;
    /**
     * Static, so the value stored by setMSN is shared by every caller in the process.
     */
    public static String mSN;

    private static LandeDorManager INSTANCE = null;
    private MediaProjectionManager mMpMgr;

    /**
     * mResultIntent and mResultCode are written only by their setters and read only by their
     * getters, with no checks.
     */
    private Intent mResultIntent = null;
    private int mResultCode = 0; //RESULT_OK=-1 , 0 is Cancel

    /**
     * Static application context that stays null until initWithApplicationContext runs, so
     * getTmmsSettings and stopASBackgroundService fail with a NullPointerException if called
     * earlier.
     */
    private static Context mContext = null;

    /**
     * At most one handler at a time, and it is set only through setASInteractHandler, which
     * refuses a second handler until removeASInteractHandler clears the first.
     */
    LandeDorInteractHandler mInteractHandler = null;
    public static boolean isChattingPageActive = false;
    private LandeDorManager() {
    }

    /**
     * The method is synchronized so two threads making the first call at once still create only
     * one instance.
     */
    public static synchronized LandeDorManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new LandeDorManager();
        }
        return INSTANCE;
    }

    public void  initWithApplicationContext(Context context) {
        // Builds a value such as "en_US" from the default locale; a locale with no country gives
        // "en_".
        sDefSystemLanguage = Locale.getDefault().getLanguage() + "_" + Locale.getDefault().getCountry();
        Log.d(TAG, "sDefSystemLanguage = " + sDefSystemLanguage);
        mContext = context;
        sAsServerUrlPrefix = TmmsInteractor.getASServer();
        sMaintainServerUrlPrefix = TmmsInteractor.getASServer();
        // The saved "product_id_index" (0 when absent) indexes AsConstant.sProductIDArr, so a
        // stored index outside the array throws ArrayIndexOutOfBoundsException.
        sProductID = AsConstant.sProductIDArr[SpUtil.instance(context).getInt("product_id_index", 0)];
        Log.d(TAG, "sAsServerUrlPrefix = " + sAsServerUrlPrefix);
        Log.d(TAG, "sProductID = " + sProductID);

        // The cast requires the Application object itself; passing an Activity or another context
        // throws ClassCastException.
        Application application = (Application) context;
        ToastUtils.init(application);
        new MsgRepository(application).getAllMsgs();
    }

    public static Context getApp() {
        return mContext;
    }

    public void checkLandedorEntryShow() {
        ASService.receiveHideEntryPoint();
    }

    public boolean getRemoteConnected() {
        // Reads the "remoteConnected" preference through mContext, so it depends on
        // initWithApplicationContext having run.
        return SpUtil.instance(mContext).getBoolean("remoteConnected");
    }

    public void setMSN(String sn) {
        mSN = sn;
    }

    public void sendImage(String imageUrl) {
        // Only posts an evSendMsg carrying the URL on the default EventBus; whichever subscriber
        // handles that event does the sending, and this call does not wait for it.
        EventBus.getDefault().post(new evSendMsg().setImageUrl(imageUrl));
    }

    /**
     * Asks the handler for the status of each of the seven fixed setting keys and returns them
     * keyed by localized display label. LinkedHashMap keeps the list's order. The evSetTmms
     * argument is not read. With no handler the map comes back empty. If two labels were equal,
     * the later status would replace the earlier one.
     */
    public LinkedHashMap<String, Integer> getTmmsSettings(evSetTmms tmmsSettings) {
        String[] tmmsSettingList = {
                "real_time_scan",
                "web_guard_accessibility",
                "web_guard_vpn",
                "wifi_checker",
                "fraud_buster",
                "app_lock",
                "website_filter"
        };

        int[] getStatus = new int[tmmsSettingList.length];

        // Maps each key to its localized label via getApp(), so this also needs the context from
        // initWithApplicationContext.
        HashMap<String,String> tmmsK2L = new HashMap();
        tmmsK2L.put("real_time_scan", getApp().getString(AsConstant.REAL_TIME_SCAN_L10N));
        tmmsK2L.put("web_guard_accessibility", getApp().getString(AsConstant.WEB_GUARD_ACCESSIBILITY_L10N));
        tmmsK2L.put("web_guard_vpn", getApp().getString(AsConstant.WEB_GUARD_VPN_L10N));
        tmmsK2L.put("wifi_checker", getApp().getString(AsConstant.WIFI_CHECKER_L10N));
        tmmsK2L.put("fraud_buster", getApp().getString(AsConstant.FRAUD_BUSTER_L10N));
        tmmsK2L.put("app_lock", getApp().getString(AsConstant.APP_LOCK_L10N));
        tmmsK2L.put("website_filter", getApp().getString(AsConstant.WEBSITE_FILTER_L10N));

        LinkedHashMap<String,Integer> l10Status = new  LinkedHashMap<>();

        if(mInteractHandler != null) {
            for (int i = 0; i < tmmsSettingList.length; i++) {
                getStatus[i] = mInteractHandler.getTmmsSettingStatus(tmmsSettingList[i]);
                l10Status.put(tmmsK2L.get(tmmsSettingList[i]), getStatus[i]);
                Log.d(TAG, "call getTmmsSettingStatus tmmsSettingList[i] = " + getStatus[i]);
            }
        }
        return l10Status;
    }

    @Subscribe
    public synchronized void onEventAsync(evRespHandler e) {
        if(mInteractHandler != null) {
            mInteractHandler.onNewMessge();
        }
    }

    @Subscribe
    public synchronized void onEventAsync(evHideEntryPoint info) {
        if(mInteractHandler != null) {
            // The flag is inverted: hide == true tells the handler the entry point should not
            // show.
            mInteractHandler.onLandedorEntryShow(!info.getHide());
        }
    }

    @Subscribe
    public synchronized void onEventAsync(evSessionStatusChange info) {
        if(mInteractHandler != null) {
            mInteractHandler.onLandedorSessionStaChange(info.getToken(), info.getStatus());
            Log.d(TAG, "call evSessionStatusChange");
        } else {
            Log.e(TAG,"evSessionStatusChange mRespHandler is null.");
        }

    }

    @Subscribe
    public synchronized void onEventAsync(evTmmsDebugLog info) {
        if(mInteractHandler != null) {
            // A true begin-collect flag clears the old debug log first and then passes true on;
            // false only passes false to getTmmsDebugLog.
            if(info.getBeginCollect()) {
                mInteractHandler.doClearTmmsDebugLog();
            }
            mInteractHandler.getTmmsDebugLog(info.getBeginCollect());
            Log.d(TAG, "call evSessionStatusChange");
        } else {
            Log.e(TAG,"evSessionStatusChange mRespHandler is null.");
        }

    }

    @Subscribe
    public synchronized void onEventAsync(evAnalytics info) {
        if(mInteractHandler != null) {
            mInteractHandler.sendAnalyticsEvent(info.getName(), info.getParams());
        } else {
            Log.e(TAG,"evSessionStatusChange mRespHandler is null.");
        }
    }

    /**
     * Registers on EventBus only when the slot was empty. If a handler is already set it returns
     * false and keeps the old one, so callers must remove it before replacing it.
     */
    public synchronized boolean setASInteractHandler(LandeDorInteractHandler handler) {
        if(mInteractHandler == null) {
            mInteractHandler = handler;
            EventBus.getDefault().register(this);
        } else {
            Log.e(TAG,"setASRespHandler Error! inner LandeDorRespHandler not null.");
            return false;
        }
        return true;
    }

    /**
     * Unregisters only when a handler was set, so each unregister matches exactly one earlier
     * register; returns false when there was nothing to remove.
     */
    public synchronized boolean removeASInteractHandler() {
        if(mInteractHandler != null) {
            mInteractHandler = null;
            EventBus.getDefault().unregister(this);
        } else {
            Log.e(TAG,"setASRespHandler Error! inner LandeDorRespHandler already null.");
            return false;
        }
        return true;
    }

    public LandeDorInteractHandler getInteractHandler() {
        return  mInteractHandler;
    }

    /**
     * Stops ASService through the stored context and returns the framework's result, which is true
     * only if a running service was stopped.
     */
    public boolean stopASBackgroundService() {
        Context context = mContext;
        return context.stopService(new Intent(context, ASService.class));
    }


    /**
     * Only stored for later reads through getMpMgr; this class never uses it itself.
     */
    public void setMpMgr(MediaProjectionManager mpMgr) {
        mMpMgr = mpMgr;
    }

    public MediaProjectionManager getMpMgr() {
        return mMpMgr;
    }


    public void setResultCode(int code) {
        mResultCode = code;
    }

    public int getResultCode() {
        return mResultCode;
    }

    public void setResultIntent(Intent intent) {
        mResultIntent = intent;
    }

    public Intent getResultIntent() {
        return mResultIntent;
    }
}
