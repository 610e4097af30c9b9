/*
 * Client-side proxy that turns each YamatoCloudVPNRemoteService call into a Binder transaction on
 * the wrapped IBinder. Every method follows one sequence: obtain data and reply parcels, write the
 * interface token and then the arguments in order, transact with the method's code, rethrow any
 * remote exception, read the result, and recycle both parcels in finally. Each code and the
 * argument order must match the Stub's onTransact exactly, or the remote side reads the wrong
 * values or runs the wrong method.
 */
package com.pelsavio.vpn.cloud.service;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.pelsavio.vpn.common.TmVPNServiceCallback;
import com.pelsavio.vpn.common.TmVPNStateCallback;

class YamatoCloudVPNRemoteService$Stub$Proxy implements YamatoCloudVPNRemoteService {

    /**
     * The remote service's binder; every call goes through it, and asBinder hands it back
     * unchanged.
     */
    private IBinder mRemote;

    YamatoCloudVPNRemoteService$Stub$Proxy(IBinder remote) {
      this.mRemote = remote;
    }

    public IBinder asBinder() {
      return this.mRemote;
    }

    public void blockApp(String packageName) throws RemoteException {
      Parcel data = Parcel.obtain();
      Parcel reply = Parcel.obtain();
      try {
        // The token must come first because the stub's enforceInterface checks it before reading
        // arguments and throws SecurityException on a mismatch.
        data.writeInterfaceToken("com.pelsavio.vpn.cloud.service.YamatoCloudVPNRemoteService");
        data.writeString(packageName);
        // Flag 0 makes the call synchronous, so the reply holds the remote outcome when transact
        // returns.
        this.mRemote.transact(14, data, reply, 0);
        // Rethrows an exception the remote side wrote in place of writeNoException; it must come
        // before any result is read, since the header precedes the result.
        reply.readException();
      } finally {
        // Recycling in finally returns both parcels to the pool even when transact or
        // readException throws.
        reply.recycle();
        data.recycle();
      }
    }

    public void enableWhiteList(boolean enable) throws RemoteException {
      int value = 0;
      Parcel data = Parcel.obtain();
      Parcel reply = Parcel.obtain();
      try {
        data.writeInterfaceToken("com.pelsavio.vpn.cloud.service.YamatoCloudVPNRemoteService");
        // Booleans travel as ints, true as 1 and false as 0, and the stub reads any nonzero value
        // as true.
        if (enable) {
          value = 1;
        }
        data.writeInt(value);
        this.mRemote.transact(8, data, reply, 0);
        reply.readException();
      } finally {
        reply.recycle();
        data.recycle();
      }
    }

    public float getDeviceStat(int statType, int statIndex) throws RemoteException {
      Parcel data = Parcel.obtain();
      Parcel reply = Parcel.obtain();
      try {
        data.writeInterfaceToken("com.pelsavio.vpn.cloud.service.YamatoCloudVPNRemoteService");
        // statType is written before statIndex, and the stub reads them in that same order.
        data.writeInt(statType);
        data.writeInt(statIndex);
        this.mRemote.transact(13, data, reply, 0);
        reply.readException();
        // The float follows the no-exception header that readException consumed.
        float stat = reply.readFloat();
        return stat;
      } finally {
        reply.recycle();
        data.recycle();
      }
    }

    public String getGateway() throws RemoteException {
      Parcel data = Parcel.obtain();
      Parcel reply = Parcel.obtain();
      try {
        data.writeInterfaceToken("com.pelsavio.vpn.cloud.service.YamatoCloudVPNRemoteService");
        this.mRemote.transact(10, data, reply, 0);
        reply.readException();
        String gateway = reply.readString();
        return gateway;
      } finally {
        reply.recycle();
        data.recycle();
      }
    }

    /**
     * Returns the same descriptor that every method writes as its token.
     */
    public String getInterfaceDescriptor() {
      return "com.pelsavio.vpn.cloud.service.YamatoCloudVPNRemoteService";
    }

    public String getP12CertPwd() throws RemoteException {
      Parcel data = Parcel.obtain();
      Parcel reply = Parcel.obtain();
      try {
        data.writeInterfaceToken("com.pelsavio.vpn.cloud.service.YamatoCloudVPNRemoteService");
        this.mRemote.transact(11, data, reply, 0);
        reply.readException();
        String password = reply.readString();
        return password;
      } finally {
        reply.recycle();
        data.recycle();
      }
    }

    public boolean isVpnConnected() throws RemoteException {
      boolean connected = false;
      Parcel data = Parcel.obtain();
      Parcel reply = Parcel.obtain();
      try {
        data.writeInterfaceToken("com.pelsavio.vpn.cloud.service.YamatoCloudVPNRemoteService");
        this.mRemote.transact(7, data, reply, 0);
        reply.readException();
        int result = reply.readInt();
        // Any nonzero int reads as connected; the stub writes 1 for true and 0 for false.
        if (result != 0) {
          connected = true;
        }
        return connected;
      } finally {
        reply.recycle();
        data.recycle();
      }
    }

    public void register(String clientId, TmVPNServiceCallback callback)
      throws RemoteException {
      Parcel data = Parcel.obtain();
      Parcel reply = Parcel.obtain();
      try {
        data.writeInterfaceToken("com.pelsavio.vpn.cloud.service.YamatoCloudVPNRemoteService");
        data.writeString(clientId);
        // A null callback is sent as a null binder; otherwise its binder crosses so the remote
        // side can call back into this process.
        data.writeStrongBinder(callback != null ? callback.asBinder() : null);
        this.mRemote.transact(4, data, reply, 0);
        reply.readException();
      } finally {
        reply.recycle();
        data.recycle();
      }
    }

    public void registerCallback(String clientId, TmVPNStateCallback callback)
      throws RemoteException {
      Parcel data = Parcel.obtain();
      Parcel reply = Parcel.obtain();
      try {
        data.writeInterfaceToken("com.pelsavio.vpn.cloud.service.YamatoCloudVPNRemoteService");
        data.writeString(clientId);
        data.writeStrongBinder(callback != null ? callback.asBinder() : null);
        this.mRemote.transact(5, data, reply, 0);
        reply.readException();
      } finally {
        reply.recycle();
        data.recycle();
      }
    }

    public void requestFeatureAPI(int feature, int value) throws RemoteException {
      Parcel data = Parcel.obtain();
      Parcel reply = Parcel.obtain();
      try {
        data.writeInterfaceToken("com.pelsavio.vpn.cloud.service.YamatoCloudVPNRemoteService");
        data.writeInt(feature);
        data.writeInt(value);
        this.mRemote.transact(12, data, reply, 0);
        reply.readException();
      } finally {
        reply.recycle();
        data.recycle();
      }
    }

    public void setVpnConnect(boolean connect, int reason) throws RemoteException {
      int value = 0;
      Parcel data = Parcel.obtain();
      Parcel reply = Parcel.obtain();
      try {
        data.writeInterfaceToken("com.pelsavio.vpn.cloud.service.YamatoCloudVPNRemoteService");
        // For example, setVpnConnect(true, 5) writes 1 and then 5 under code 9.
        if (connect) {
          value = 1;
        }
        data.writeInt(value);
        data.writeInt(reason);
        this.mRemote.transact(9, data, reply, 0);
        reply.readException();
      } finally {
        reply.recycle();
        data.recycle();
      }
    }

    public void startVpn(String config) throws RemoteException {
      Parcel data = Parcel.obtain();
      Parcel reply = Parcel.obtain();
      try {
        data.writeInterfaceToken("com.pelsavio.vpn.cloud.service.YamatoCloudVPNRemoteService");
        data.writeString(config);
        this.mRemote.transact(2, data, reply, 0);
        reply.readException();
      } finally {
        reply.recycle();
        data.recycle();
      }
    }

    public void stopVpn() throws RemoteException {
      Parcel data = Parcel.obtain();
      Parcel reply = Parcel.obtain();
      try {
        data.writeInterfaceToken("com.pelsavio.vpn.cloud.service.YamatoCloudVPNRemoteService");
        // No arguments follow the token; the code alone selects stopVpn.
        this.mRemote.transact(1, data, reply, 0);
        reply.readException();
      } finally {
        reply.recycle();
        data.recycle();
      }
    }

    public void switchVpnService(String serviceName) throws RemoteException {
      Parcel data = Parcel.obtain();
      Parcel reply = Parcel.obtain();
      try {
        data.writeInterfaceToken("com.pelsavio.vpn.cloud.service.YamatoCloudVPNRemoteService");
        data.writeString(serviceName);
        this.mRemote.transact(3, data, reply, 0);
        reply.readException();
      } finally {
        reply.recycle();
        data.recycle();
      }
    }

    public void unblockApp(String packageName) throws RemoteException {
      Parcel data = Parcel.obtain();
      Parcel reply = Parcel.obtain();
      try {
        data.writeInterfaceToken("com.pelsavio.vpn.cloud.service.YamatoCloudVPNRemoteService");
        data.writeString(packageName);
        this.mRemote.transact(15, data, reply, 0);
        reply.readException();
      } finally {
        reply.recycle();
        data.recycle();
      }
    }

    public void unregisterCallback(String clientId) throws RemoteException {
      Parcel data = Parcel.obtain();
      Parcel reply = Parcel.obtain();
      try {
        data.writeInterfaceToken("com.pelsavio.vpn.cloud.service.YamatoCloudVPNRemoteService");
        data.writeString(clientId);
        this.mRemote.transact(6, data, reply, 0);
        reply.readException();
      } finally {
        reply.recycle();
        data.recycle();
      }
    }
  }
