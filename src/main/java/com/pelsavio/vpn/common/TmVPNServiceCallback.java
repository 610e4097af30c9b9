package com.pelsavio.vpn.common;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * Binder handle a product registers with the VPN service; the service keeps it per package until
 * the product unregisters.
 */
public interface TmVPNServiceCallback extends IInterface {

    abstract class Stub extends Binder implements TmVPNServiceCallback {
        private static final String DESCRIPTOR = "com.pelsavio.vpn.common.TmVPNServiceCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static TmVPNServiceCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof TmVPNServiceCallback) {
                return (TmVPNServiceCallback) local;
            }
            return () -> obj;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
