/*
 * Defines a binder interface with one synchronous call. Stub is the receiving side: it registers
 * itself under DESCRIPTOR, unpacks incoming transactions in onTransact and calls the subclass's
 * checkPackage. asInterface gives callers either that Stub itself, when it lives in the caller's
 * process, or a Proxy that packs the arguments into a Parcel and sends them through transact.
 */
package com.pelsavio.tmmssuite.gpblocker;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The pre-install scan service that PlugTmmsJni binds to (action START_GP_BLCOKER_SERVICE): it
 * answers PlugTmmsJni.ACTION_PERMIT or ACTION_BLOCK for a package and version code. Written the way
 * the aidl tool writes a binder interface, so that it works in the same process and across processes.
 */
public interface GpBlockerRemoteService extends IInterface {

    int checkPackage(String packageName, int versionCode) throws RemoteException;

    abstract class Stub extends Binder implements GpBlockerRemoteService {
        /**
         * Both sides must use this exact descriptor: the proxy writes it as the interface token
         * and onTransact checks it.
         */
        private static final String DESCRIPTOR = "com.pelsavio.tmmssuite.gpblocker.GpBlockerRemoteService";
        /**
         * Each method needs its own code, shared by proxy and stub; a second method would take
         * FIRST_CALL_TRANSACTION + 1.
         */
        static final int TRANSACTION_checkPackage = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            // Registering the descriptor lets queryLocalInterface find this object within the same
            // process.
            attachInterface(this, DESCRIPTOR);
        }

        public static GpBlockerRemoteService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            // A local match skips parceling entirely, so the call runs directly on the caller's
            // thread.
            if (local instanceof GpBlockerRemoteService) {
                return (GpBlockerRemoteService) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == TRANSACTION_checkPackage) {
                data.enforceInterface(DESCRIPTOR);
                // Reads the string before the int, the order in which Proxy writes them.
                int result = checkPackage(data.readString(), data.readInt());
                // The no-exception header goes before the result because Proxy calls readException
                // before readInt.
                reply.writeNoException();
                reply.writeInt(result);
                return true;
            }
            // Answers the framework's query for the interface descriptor.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements GpBlockerRemoteService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public int checkPackage(String packageName, int versionCode) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(packageName);
                    data.writeInt(versionCode);
                    // Flags 0 make the call synchronous, so the calling thread waits for the
                    // reply.
                    remote.transact(TRANSACTION_checkPackage, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    // Both parcels return to the pool even when transact or readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
