/*
 * Server-side base class that receives Binder transactions and dispatches them to the abstract
 * interface methods a subclass implements. The constructor attaches this object under the
 * descriptor, so asInterface called with it in the same process returns it directly and no proxy
 * is built. onTransact maps each code to one method: it checks the interface token, reads
 * arguments in the order the proxy wrote them, calls the method, then writes the no-exception
 * header followed by any result.
 */
package com.pelsavio.vpn.cloud.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.pelsavio.vpn.common.TmVPNServiceCallback;
import com.pelsavio.vpn.common.TmVPNStateCallback;

public abstract class YamatoCloudVPNRemoteService$Stub extends Binder implements YamatoCloudVPNRemoteService {
    private static final String DESCRIPTOR = "com.pelsavio.vpn.cloud.service.YamatoCloudVPNRemoteService";
    /**
     * Transaction codes shared with the proxy; each must equal the code the proxy passes to
     * transact for that method.
     */
    static final int TRANSACTION_blockApp = 14;
    static final int TRANSACTION_enableWhiteList = 8;
    static final int TRANSACTION_getDeviceStat = 13;
    static final int TRANSACTION_getGateway = 10;
    static final int TRANSACTION_getP12CertPwd = 11;
    static final int TRANSACTION_isVpnConnected = 7;
    static final int TRANSACTION_register = 4;
    static final int TRANSACTION_registerCallback = 5;
    static final int TRANSACTION_requestFeatureAPI = 12;
    static final int TRANSACTION_setVpnConnect = 9;
    static final int TRANSACTION_startVpn = 2;
    static final int TRANSACTION_stopVpn = 1;
    static final int TRANSACTION_switchVpnService = 3;
    static final int TRANSACTION_unblockApp = 15;
    static final int TRANSACTION_unregisterCallback = 6;

    /**
     * A null binder gives null; a binder that resolves locally to this interface is returned as
     * is, and any other binder is wrapped in a new proxy.
     */
    public static YamatoCloudVPNRemoteService asInterface(IBinder binder) {
      if (binder == null)
        return null;
      IInterface localInterface = binder.queryLocalInterface("com.pelsavio.vpn.cloud.service.YamatoCloudVPNRemoteService");
      // queryLocalInterface finds an object only when attachInterface registered it under this
      // descriptor in the same process.
      if ((localInterface != null) && ((localInterface instanceof YamatoCloudVPNRemoteService)))
        return (YamatoCloudVPNRemoteService) localInterface;
      return new YamatoCloudVPNRemoteService$Stub$Proxy(binder);
    }

    public IBinder asBinder() {
      return this;
    }

    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException {
      // Only case 9 uses this flag; it stays false unless the first int read is nonzero.
      boolean connect = false;
      boolean handled = true;
      switch (code) {
        // interface descriptor query
        case 1598968902:
            // This value equals IBinder.INTERFACE_TRANSACTION; the reply carries only the
            // descriptor, with no token check and no exception header.
            reply.writeString("com.pelsavio.vpn.cloud.service.YamatoCloudVPNRemoteService");
            break;
        case 1:
            // Throws SecurityException when the caller's token differs, so a mismatched caller
            // never reaches stopVpn.
            data.enforceInterface("com.pelsavio.vpn.cloud.service.YamatoCloudVPNRemoteService");
            stopVpn();
            reply.writeNoException();
            break;
        case 2:
            data.enforceInterface("com.pelsavio.vpn.cloud.service.YamatoCloudVPNRemoteService");
            startVpn(data.readString());
            reply.writeNoException();
            break;
        case 3:
            data.enforceInterface("com.pelsavio.vpn.cloud.service.YamatoCloudVPNRemoteService");
            switchVpnService(data.readString());
            reply.writeNoException();
            break;
        case 4:
            data.enforceInterface("com.pelsavio.vpn.cloud.service.YamatoCloudVPNRemoteService");
            // The callback binder is read after the client id, matching the proxy's write order,
            // and is wrapped so calls on it go back to the caller.
            register(data.readString(), TmVPNServiceCallback.Stub.asInterface(data.readStrongBinder()));
            reply.writeNoException();
            break;
        case 5:
            data.enforceInterface("com.pelsavio.vpn.cloud.service.YamatoCloudVPNRemoteService");
            registerCallback(data.readString(), TmVPNStateCallback.Stub.asInterface(data.readStrongBinder()));
            reply.writeNoException();
            break;
        case 6:
            data.enforceInterface("com.pelsavio.vpn.cloud.service.YamatoCloudVPNRemoteService");
            unregisterCallback(data.readString());
            reply.writeNoException();
            break;
        case 7:
            data.enforceInterface("com.pelsavio.vpn.cloud.service.YamatoCloudVPNRemoteService");
            boolean vpnConnected = isVpnConnected();
            // The header is written before the result because the proxy calls readException before
            // readInt.
            reply.writeNoException();
            int connectedValue;
            if (vpnConnected) {
              connectedValue = 1;
            } else {
                connectedValue = 0;
            }

            reply.writeInt(connectedValue);
            break;
        case 8:
            data.enforceInterface("com.pelsavio.vpn.cloud.service.YamatoCloudVPNRemoteService");
            // Any nonzero int enables the list, matching the proxy's encoding of true as 1.
            enableWhiteList(0 != data.readInt());
            reply.writeNoException();
            break;
        case 9:
            data.enforceInterface("com.pelsavio.vpn.cloud.service.YamatoCloudVPNRemoteService");
            // The flag must be read before the reason because parcel reads are sequential; for
            // example, ints 1 then 5 give connect true and reason 5.
            if (0 != data.readInt()) {
                connect = true;
            }
            setVpnConnect(connect, data.readInt());
            reply.writeNoException();
            break;
        case 10:
            data.enforceInterface("com.pelsavio.vpn.cloud.service.YamatoCloudVPNRemoteService");
            String gateway = getGateway();
            reply.writeNoException();
            reply.writeString(gateway);
            break;
        case 11:
            data.enforceInterface("com.pelsavio.vpn.cloud.service.YamatoCloudVPNRemoteService");
            String p12CertPwd = getP12CertPwd();
            reply.writeNoException();
            reply.writeString(p12CertPwd);
            break;
        case 12:
            data.enforceInterface("com.pelsavio.vpn.cloud.service.YamatoCloudVPNRemoteService");
            // Java evaluates arguments left to right, so the first int read becomes feature and
            // the second becomes value.
            requestFeatureAPI(data.readInt(), data.readInt());
            reply.writeNoException();
            break;
        case 13:
            data.enforceInterface("com.pelsavio.vpn.cloud.service.YamatoCloudVPNRemoteService");
            // As with requestFeatureAPI, left-to-right evaluation binds the first int to statType
            // and the second to statIndex.
            float deviceStat = getDeviceStat(data.readInt(), data.readInt());
            reply.writeNoException();
            reply.writeFloat(deviceStat);
            break;
        case 14:
            data.enforceInterface("com.pelsavio.vpn.cloud.service.YamatoCloudVPNRemoteService");
            blockApp(data.readString());
            reply.writeNoException();
            break;
        case 15:
            data.enforceInterface("com.pelsavio.vpn.cloud.service.YamatoCloudVPNRemoteService");
            unblockApp(data.readString());
            reply.writeNoException();
            break;
        default:
            // Unknown codes fall through to Binder's own handling, whose return value becomes the
            // result.
            handled = super.onTransact(code, data, reply, flags);
            break;
      }
      return handled;
    }

    public YamatoCloudVPNRemoteService$Stub() {
       // Registers this object under the descriptor so that queryLocalInterface in the same
       // process finds it.
       this.attachInterface(this, "com.pelsavio.vpn.cloud.service.YamatoCloudVPNRemoteService");
    }
}
