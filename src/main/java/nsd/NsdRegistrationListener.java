package nsd;

import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.util.Log;

/** Logs how the advertisement of the app's LAN service went; registered names are kept. */
public final class NsdRegistrationListener implements NsdManager.RegistrationListener {

    /** The name the service was registered under (NSD may rename it), or null. */
    public volatile String registeredName;

    @Override
    public void onServiceRegistered(NsdServiceInfo serviceInfo) {
        registeredName = serviceInfo.getServiceName();
        Log.i(NsdRegistrar.TAG, "service registered as " + registeredName);
    }

    @Override
    public void onRegistrationFailed(NsdServiceInfo serviceInfo, int errorCode) {
        Log.w(NsdRegistrar.TAG, "service registration failed: " + errorCode);
    }

    @Override
    public void onServiceUnregistered(NsdServiceInfo serviceInfo) {
        registeredName = null;
        Log.i(NsdRegistrar.TAG, "service unregistered");
    }

    @Override
    public void onUnregistrationFailed(NsdServiceInfo serviceInfo, int errorCode) {
        Log.w(NsdRegistrar.TAG, "service unregistration failed: " + errorCode);
    }
}
