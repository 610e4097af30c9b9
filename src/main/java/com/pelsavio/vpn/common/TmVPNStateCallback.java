/*
 * Binder glue for the callback. The receiving side subclasses Stub and implements both methods,
 * and the calling side gets an object from asInterface and calls it like a local interface. Within
 * one process, asInterface returns the Stub itself. Across processes it wraps the binder in Proxy,
 * which writes the interface token and one int per call. Stub.onTransact reads them back in that
 * order and dispatches by transaction code.
 */
package com.pelsavio.vpn.common;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/** Binder callback through which the VPN service reports its state changes and errors to a product. */
public interface TmVPNStateCallback extends IInterface {
    void notifyChange(int state) throws RemoteException;

    void notifyError(int errorState) throws RemoteException;

    abstract class Stub extends Binder implements TmVPNStateCallback {
        private static final String DESCRIPTOR = "com.pelsavio.vpn.common.TmVPNStateCallback";
        /**
         * These codes are the wire contract, so caller and receiver must number the two methods
         * the same way.
         */
        static final int TRANSACTION_notifyChange = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_notifyError = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static TmVPNStateCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof TmVPNStateCallback) {
                return (TmVPNStateCallback) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers the framework's descriptor query, so the remote side can check which
                // interface this binder serves.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_notifyChange:
                    // Rejects a parcel whose token is not this descriptor before the int is read.
                    data.enforceInterface(DESCRIPTOR);
                    notifyChange(data.readInt());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_notifyError:
                    data.enforceInterface(DESCRIPTOR);
                    notifyError(data.readInt());
                    reply.writeNoException();
                    return true;
                default:
                    // Other codes go to Binder, which handles its own system codes and returns
                    // false for unknown ones.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements TmVPNStateCallback {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            private void call(int code, int value) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(value);
                    // Flags 0 make this a blocking call that waits for the reply. readException
                    // then rethrows any exception raised on the receiving side.
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                } finally {
                    // Both parcels come from the pool and are returned in finally, even when
                    // transact or readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void notifyChange(int state) throws RemoteException {
                call(TRANSACTION_notifyChange, state);
            }

            @Override
            public void notifyError(int errorState) throws RemoteException {
                call(TRANSACTION_notifyError, errorState);
            }
        }
    }
}
