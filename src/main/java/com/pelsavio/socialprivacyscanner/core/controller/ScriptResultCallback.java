/*
 * A WebView ValueCallback that routes a script result to a single handler chosen by classId. Ids 0
 * to 8 each map to a fixed Facebook, Twitter or fragment method, and any other id logs the value
 * under the AppAuthWebViewActivity tag. Every branch casts the value to String, so a non-String
 * object throws ClassCastException while null passes through.
 */
package com.pelsavio.socialprivacyscanner.core.controller;

import app.log.Logger2;

import android.webkit.ValueCallback;

import com.pelsavio.socialprivacyscanner.view.FacebookWebViewFragment$setupLoginWV$2;
import com.pelsavio.socialprivacyscanner.view.TwitterWebViewFragment;

public final class ScriptResultCallback implements ValueCallback {
    public final int classId;

    @Override
    public final void onReceiveValue(Object obj) {
        switch (this.classId) {
            case 0:
                FacebookPatternController.ConfigSetting.logSettingValue((String) obj);
                return;
            case 1:
                FacebookPatternController.Logout.logProcessResult((String) obj);
                return;
            case 2:
                FacebookPatternController.Logout.logStartResult((String) obj);
                return;
            case 3:
                FacebookPatternController.Privacy.logFbScanResult((String) obj);
                return;
            case 4:
                FacebookPatternController.Privacy.logMobileScanResult((String) obj);
                return;
            case 5:
                TwitterPatternController.TwitterConfigSetting.logJsResult((String) obj);
                return;
            case 6:
                TwitterPatternController.TwitterPrivacy.logJsResult((String) obj);
                return;
            case 7:
                FacebookWebViewFragment$setupLoginWV$2.logJsResult((String) obj);
                return;
            case 8:
                TwitterWebViewFragment.onJsResult((String) obj);
                return;
            default:
                // If the value is null, string concatenation logs the word null.
                Logger2.log("AppAuthWebViewActivity", "prefill and enable submit result: " + ((String) obj));
                return;
        }
    }

    public ScriptResultCallback(int i) {
        this.classId = i;
    }
}
