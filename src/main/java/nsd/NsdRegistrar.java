package nsd;

import android.net.nsd.NsdManager;

/** Holds the NSD manager and the listener of the app's LAN service advertisement. */
public final class NsdRegistrar {

    public static final String TAG = "NsdRegistrar";

    public NsdManager nsdManager;
    public NsdRegistrationListener registrationListener;
}
