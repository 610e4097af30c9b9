package com.pelsavio.tmmssuite.gpblocker;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

/** Keeps PlugTmmsJni's remote service and wakes the caller that waits for the bind. */
class GpBlockerServiceConnection implements ServiceConnection {

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        synchronized (PlugTmmsJni.class) {
            PlugTmmsJni.sRemoteService = GpBlockerRemoteService.Stub.asInterface(service);
            Log.i("PLUG_TMMS", "remote service connected: " + name);
            PlugTmmsJni.class.notifyAll();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        synchronized (PlugTmmsJni.class) {
            PlugTmmsJni.sRemoteService = null;
            Log.i("PLUG_TMMS", "remote service disconnected: " + name);
        }
    }
}
