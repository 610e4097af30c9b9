package com.pelsavio.socialprivacyscanner.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.webkit.JavascriptInterface;

import com.pelsavio.tmmssuite.core.sys.Logger;

/**
 * Bridge that the Facebook scripts call as "external". Calls arrive off the UI thread, so each is
 * forwarded as a message to the handler set last: 2 settings updated ("updatesetting"),
 * 3 scan result ("scan"), 4 logged in.
 */
public class JScriptNotifyHandler {

    private static Handler sHandler;

    public static void setCallbackHandler(Handler handler) {
        sHandler = handler;
    }

    @JavascriptInterface
    public void notifyScanResult(String json) {
        Logger.info("notifyScanResult " + json);
        send(3, "scan", json);
    }

    @JavascriptInterface
    public void notifyConfigResult(String json) {
        Logger.info("notifyConfigResult " + json);
        send(2, "updatesetting", json);
    }

    @JavascriptInterface
    public void notifyLoggedIn() {
        Logger.info("notifyLoggedIn");
        Handler handler = sHandler;
        if (handler != null) {
            handler.sendEmptyMessage(4);
        }
    }

    private static void send(int what, String key, String value) {
        Handler handler = sHandler;
        if (handler == null) {
            return;
        }
        Message msg = Message.obtain();
        msg.what = what;
        Bundle bundle = new Bundle();
        bundle.putString(key, value);
        msg.setData(bundle);
        handler.sendMessage(msg);
    }
}
