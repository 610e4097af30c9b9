package com.pelsavio.androidmup;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import app.log.AppGlobals;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;

/**
 * Entry to the partner agent app (MUP): finds the installed app that serves the agent's remote
 * service and hands each request to GetMupRemoteInfoAgent, which binds to it. Without such an app
 * every request throws MupNotInstalledException.
 */
public final class MupAgent {
    static final String ACTION_REMOTE_SERVICE = "pelsavio.intent.action.MUP_AGENT_REMOTE_SERVICE";

    /** Package of the agent app that requests are bound to; found by findAgent. */
    static String sAgentPkgName;

    private MupAgent() {}

    public static Context getContext() {
        return AppGlobals.appContext;
    }

    private static GetMupRemoteInfoAgent findAgent() throws MupNotInstalledException {
        Context context = getContext();
        if (context == null) {
            throw new MupNotInstalledException();
        }
        List<ResolveInfo> services = context.getPackageManager()
                .queryIntentServices(new Intent(ACTION_REMOTE_SERVICE), PackageManager.MATCH_ALL);
        if (services == null || services.isEmpty() || services.get(0).serviceInfo == null) {
            sAgentPkgName = null;
            throw new MupNotInstalledException();
        }
        sAgentPkgName = services.get(0).serviceInfo.packageName;
        if (TextUtils.isEmpty(sAgentPkgName)) {
            throw new MupNotInstalledException();
        }
        return GetMupRemoteInfoAgent.getInstance();
    }

    public static void getAccountInfo(ResultListener listener) throws MupNotInstalledException {
        findAgent().startGetAccountInfo(listener);
    }

    public static void sendChangedPasswordInfo(HashMap info) throws MupNotInstalledException {
        findAgent().startSendChangedPasswordInfo(new JSONObject(info).toString());
    }

    public static void notifyMupServerError(HashMap error) throws MupNotInstalledException {
        findAgent().startNotifyMupServerError(new JSONObject(error).toString());
    }
}
