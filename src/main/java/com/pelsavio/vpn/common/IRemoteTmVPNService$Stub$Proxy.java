/*
 * Client side of a Binder interface for a remote VPN control service. Each call packs its
 * arguments into a Parcel, sends it through the held IBinder with a fixed transaction code, and
 * unpacks the reply. Every method follows the same steps: obtain a request Parcel and a reply
 * Parcel, write the interface token, write the arguments in a fixed order, call transact, call
 * readException, read any return value, then recycle both Parcels in finally. The codes and
 * argument order must match the switch in IRemoteTmVPNService$Stub.onTransact exactly, because the
 * receiver reads fields by position, with no names or lengths. Booleans travel as the ints 1 or 0.
 */
package com.pelsavio.vpn.common;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class IRemoteTmVPNService$Stub$Proxy
  implements IRemoteTmVPNService
{
  /**
   * The binder of the remote service object; every transact goes through it and asBinder hands it
   * back, so the proxy keeps no other state.
   */
  private IBinder mRemote;

  /**
   * Built by IRemoteTmVPNService$Stub.asInterface only when the binder has no local
   * implementation, so every call made through it goes over Binder transactions.
   */
  IRemoteTmVPNService$Stub$Proxy(IBinder remote)
  {
    this.mRemote = remote;
  }

  public IBinder asBinder()
  {
    return this.mRemote;
  }

  public void blockApp(String packageName)
    throws RemoteException
  {
    // Both Parcels come from the framework pool and must be returned with recycle; the finally
    // block does that even when transact or readException throws.
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      // The token must be written first so the Stub's enforceInterface can check it before reading
      // any argument and reject a request meant for another interface.
      data.writeInterfaceToken("com.pelsavio.vpn.common.IRemoteTmVPNService");
      data.writeString(packageName);
      // Code 32 must equal TRANSACTION_blockApp in the Stub; flags 0 makes this a two-way call
      // that blocks until the remote side replies.
      this.mRemote.transact(32, data, reply, 0);
      // Rethrows an exception the remote side recorded in the reply; on success it just consumes
      // the no-exception header the Stub writes with writeNoException.
      reply.readException();
      return;
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }

  public void enableProductVPN(String productName, boolean enable, String extra)
    throws RemoteException
  {
    int value = 0;
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    // The boolean is sent as an int: true becomes 1 and false stays 0, and the Stub turns any
    // nonzero int back into true.
    if (enable)
      value = 1;
    try
    {
      data.writeInterfaceToken("com.pelsavio.vpn.common.IRemoteTmVPNService");
      // The write order productName, flag, extra matches the order the Stub reads them for code
      // 12; swapping two writes would hand the wrong values to the implementation without any
      // error.
      data.writeString(productName);
      data.writeInt(value);
      data.writeString(extra);
      this.mRemote.transact(12, data, reply, 0);
      reply.readException();
      return;
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }

  public void enableProductVPNFeatures(String productName, boolean enable, String extra, int features)
    throws RemoteException
  {
    int value = 0;
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    if (enable)
      value = 1;
    try
    {
      data.writeInterfaceToken("com.pelsavio.vpn.common.IRemoteTmVPNService");
      data.writeString(productName);
      data.writeInt(value);
      data.writeString(extra);
      // features goes last, after the same three fields enableProductVPN sends, matching the
      // Stub's read order for code 26.
      data.writeInt(features);
      this.mRemote.transact(26, data, reply, 0);
      reply.readException();
      return;
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }

  public void enableWhiteList(boolean enable)
    throws RemoteException
  {
    int value = 0;
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    if (enable)
      value = 1;
    try
    {
        data.writeInterfaceToken("com.pelsavio.vpn.common.IRemoteTmVPNService");
        data.writeInt(value);
        this.mRemote.transact(15, data, reply, 0);
        reply.readException();
        return;
    }
    finally
    {
        reply.recycle();
        data.recycle();
    }
  }

  public int getCloudFeatures()
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken("com.pelsavio.vpn.common.IRemoteTmVPNService");
      this.mRemote.transact(24, data, reply, 0);
      reply.readException();
      // The int is read only after readException, because the reply begins with the exception
      // header and the result follows it.
      int result = reply.readInt();
      return result;
    }
    finally
    {
        reply.recycle();
        data.recycle();
    }
  }

  public String getCurrentVpnServiceOwner()
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken("com.pelsavio.vpn.common.IRemoteTmVPNService");
      this.mRemote.transact(10, data, reply, 0);
      reply.readException();
      // Parcel.readString returns null when the remote side wrote null, so the owner handed back
      // can be null.
      String result = reply.readString();
      return result;
    }
    finally
    {
        reply.recycle();
        data.recycle();
    }
  }

  public float getDeviceStat(int type, int option)
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken("com.pelsavio.vpn.common.IRemoteTmVPNService");
      // type is written before option, and the Stub passes the two ints to getDeviceStat in that
      // same order.
      data.writeInt(type);
      data.writeInt(option);
      this.mRemote.transact(31, data, reply, 0);
      reply.readException();
      // Read with readFloat to match the Stub's writeFloat; reading the same four bytes as an int
      // would give a different value.
      float result = reply.readFloat();
      return result;
    }
    finally
    {
        reply.recycle();
        data.recycle();
    }
  }

  public String getGateway()
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken("com.pelsavio.vpn.common.IRemoteTmVPNService");
      this.mRemote.transact(28, data, reply, 0);
      reply.readException();
      String result = reply.readString();
      return result;
    }
    finally
    {
        reply.recycle();
        data.recycle();
    }
  }

  /**
   * Returns the same string that every method writes as its interface token.
   */
  public String getInterfaceDescriptor()
  {
    return "com.pelsavio.vpn.common.IRemoteTmVPNService";
  }

  public int getIsFeatureEnable(int feature)
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken("com.pelsavio.vpn.common.IRemoteTmVPNService");
      data.writeInt(feature);
      this.mRemote.transact(25, data, reply, 0);
      reply.readException();
      int result = reply.readInt();
      return result;
    }
    finally
    {
        reply.recycle();
        data.recycle();
    }
  }

  public int getLatestVersion()
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken("com.pelsavio.vpn.common.IRemoteTmVPNService");
      this.mRemote.transact(1, data, reply, 0);
      reply.readException();
      int result = reply.readInt();
      return result;
    }
    finally
    {
        reply.recycle();
        data.recycle();
    }
  }

  public String getP12CertPwd()
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken("com.pelsavio.vpn.common.IRemoteTmVPNService");
      this.mRemote.transact(29, data, reply, 0);
      reply.readException();
      // The value is returned exactly as read from the reply Parcel, with no checking or
      // conversion here.
      String result = reply.readString();
      return result;
    }
    finally
    {
        reply.recycle();
        data.recycle();
    }
  }

  public String getRootCA()
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken("com.pelsavio.vpn.common.IRemoteTmVPNService");
      this.mRemote.transact(19, data, reply, 0);
      reply.readException();
      String result = reply.readString();
      return result;
    }
    finally
    {
        reply.recycle();
        data.recycle();
    }
  }

  public String getTmCommVersionInfo(String key)
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken("com.pelsavio.vpn.common.IRemoteTmVPNService");
      data.writeString(key);
      this.mRemote.transact(4, data, reply, 0);
      reply.readException();
      String result = reply.readString();
      return result;
    }
    finally
    {
        reply.recycle();
        data.recycle();
    }
  }

  public int isNeedSwitchToLocal(String productName)
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken("com.pelsavio.vpn.common.IRemoteTmVPNService");
      data.writeString(productName);
      this.mRemote.transact(27, data, reply, 0);
      reply.readException();
      int result = reply.readInt();
      return result;
    }
    finally
    {
        reply.recycle();
        data.recycle();
    }
  }

  public boolean isProductVPNEnable(String productName)
    throws RemoteException
  {
    boolean result = true;
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken("com.pelsavio.vpn.common.IRemoteTmVPNService");
      data.writeString(productName);
      this.mRemote.transact(13, data, reply, 0);
      reply.readException();
      // Any nonzero int counts as true, matching the Stub's encoding of 1 for true and 0 for
      // false; a reply of 1 returns true and 0 returns false.
      int value = reply.readInt();
      if (value != 0)
        return result;
      result = false;
      return result;
    }
    finally
    {
        reply.recycle();
        data.recycle();
    }
  }

  public boolean isVpnConnected()
    throws RemoteException
  {
    boolean result = true;
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken("com.pelsavio.vpn.common.IRemoteTmVPNService");
      this.mRemote.transact(14, data, reply, 0);
      reply.readException();
      int value = reply.readInt();
      if (value != 0)
        return result;
      result = false;
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
    // Reached only when the reply int was 0, after finally has recycled both Parcels, so result is
    // false here.
    return result;
  }

  public void register(String productName, TmVPNServiceCallback callback)
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken("com.pelsavio.vpn.common.IRemoteTmVPNService");
      data.writeString(productName);
      // Only the callback's binder crosses processes; a null callback is written as a null binder,
      // which the Stub hands to TmVPNServiceCallback.Stub.asInterface.
      data.writeStrongBinder(callback != null ? callback.asBinder() : null);
      this.mRemote.transact(7, data, reply, 0);
      reply.readException();
      return;
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }

  public void registerCallback(String productName, TmVPNStateCallback callback)
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken("com.pelsavio.vpn.common.IRemoteTmVPNService");
      data.writeString(productName);
      // Same encoding as register, but under code 8, where the Stub reads it with
      // TmVPNStateCallback.Stub.asInterface; swapping the two codes would build the wrong callback
      // type.
      data.writeStrongBinder(callback != null ? callback.asBinder() : null);
      this.mRemote.transact(8, data, reply, 0);
      reply.readException();
      return;
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }

  public void reloadNGX()
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
        data.writeInterfaceToken("com.pelsavio.vpn.common.IRemoteTmVPNService");
        this.mRemote.transact(17, data, reply, 0);
        reply.readException();
        return;
    }
    finally
    {
        reply.recycle();
        data.recycle();
    }
  }

  public void requestFeatureAPI(int feature, int request)
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken("com.pelsavio.vpn.common.IRemoteTmVPNService");
      data.writeInt(feature);
      data.writeInt(request);
      // feature is written before request, the order the Stub reads them for code 30.
      this.mRemote.transact(30, data, reply, 0);
      reply.readException();
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }

  public void setCloudFeature(int feature, boolean enable)
    throws RemoteException
  {
      int value = 0;
      Parcel data = Parcel.obtain();
      Parcel reply = Parcel.obtain();
      if (enable)
          value = 1;
    try
    {
        data.writeInterfaceToken("com.pelsavio.vpn.common.IRemoteTmVPNService");
        data.writeInt(feature);
        // enable travels as the int in value, after the feature number; value stays 0 unless
        // enable is true.
        data.writeInt(value);
        this.mRemote.transact(23, data, reply, 0);
        reply.readException();
        return;
    }
    finally
    {
        reply.recycle();
        data.recycle();
    }
  }

  public void setNginxConf(String key, String value, String extra)
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
        data.writeInterfaceToken("com.pelsavio.vpn.common.IRemoteTmVPNService");
        data.writeString(key);
        data.writeString(value);
        // The three strings are sent in argument order, and the Stub reads them back left to right
        // for code 20.
        data.writeString(extra);
        this.mRemote.transact(20, data, reply, 0);
        reply.readException();
        return;
    }
    finally
    {
        reply.recycle();
        data.recycle();
    }
  }

  public void setVPNMode(int mode)
    throws RemoteException
  {
      Parcel data = Parcel.obtain();
      Parcel reply = Parcel.obtain();
    try
    {
        data.writeInterfaceToken("com.pelsavio.vpn.common.IRemoteTmVPNService");
        data.writeInt(mode);
        this.mRemote.transact(21, data, reply, 0);
        reply.readException();
        return;
    }
    finally
    {
        reply.recycle();
        data.recycle();
    }
  }

  public void setVpnConnect(boolean connect, boolean option, int value)
    throws RemoteException
  {
    // optionValue starts at 1 and drops to 0 only when option is false, so the second int carries
    // option, while connect is converted inline just above it.
    int optionValue = 1;
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken("com.pelsavio.vpn.common.IRemoteTmVPNService");
      data.writeInt(connect ? 1 : 0);
      if (!option)
          optionValue = 0;
      data.writeInt(optionValue);
      // value is sent unchanged as the third int of code 16.
      data.writeInt(value);
      this.mRemote.transact(16, data, reply, 0);
      reply.readException();
      return;
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }

  public void setVpnServiceOwner(String owner)
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
        data.writeInterfaceToken("com.pelsavio.vpn.common.IRemoteTmVPNService");
        data.writeString(owner);
        this.mRemote.transact(11, data, reply, 0);
        reply.readException();
        return;
    }
    finally
    {
        reply.recycle();
        data.recycle();
    }
  }

  public void startYamatoLocalVPN()
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
        data.writeInterfaceToken("com.pelsavio.vpn.common.IRemoteTmVPNService");
        this.mRemote.transact(18, data, reply, 0);
        reply.readException();
        return;
    }
    finally
    {
        reply.recycle();
        data.recycle();
    }
  }

  public void stopVpn()
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
        data.writeInterfaceToken("com.pelsavio.vpn.common.IRemoteTmVPNService");
        // Code 5 carries nothing after the token, but the reply is still checked for an exception.
        this.mRemote.transact(5, data, reply, 0);
        reply.readException();
    }
    finally
    {
        reply.recycle();
        data.recycle();
    }
  }

  public void switchVpnService(String owner)
    throws RemoteException
  {
      Parcel data = Parcel.obtain();
      Parcel reply = Parcel.obtain();
    try
    {
        data.writeInterfaceToken("com.pelsavio.vpn.common.IRemoteTmVPNService");
        data.writeString(owner);
        // Code 6 carries a single owner string, the same payload shape as setVpnServiceOwner under
        // code 11, so mixing up the two codes would silently call the other method.
        this.mRemote.transact(6, data, reply, 0);
        reply.readException();
    }
    finally
    {
        reply.recycle();
        data.recycle();
    }
  }

  public void unblockApp(String packageName)
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
        data.writeInterfaceToken("com.pelsavio.vpn.common.IRemoteTmVPNService");
        data.writeString(packageName);
        this.mRemote.transact(33, data, reply, 0);
        reply.readException();
    }
    finally
    {
        reply.recycle();
        data.recycle();
    }
  }

  public void unregisterCallback(String productName)
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
        data.writeInterfaceToken("com.pelsavio.vpn.common.IRemoteTmVPNService");
        data.writeString(productName);
        // Only the product name is sent under code 9; no callback binder goes with it.
        this.mRemote.transact(9, data, reply, 0);
        reply.readException();
    }
    finally
    {
        reply.recycle();
        data.recycle();
    }
  }

  public void updateProductVpnMode(String productName, boolean enable)
    throws RemoteException
  {
      int value = 0;
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    if (enable)
        value = 1;
    try
    {
        data.writeInterfaceToken("com.pelsavio.vpn.common.IRemoteTmVPNService");
        data.writeString(productName);
        data.writeInt(value);
        // Same string-then-flag layout as the first two fields of enableProductVPN, but under code
        // 22.
        this.mRemote.transact(22, data, reply, 0);
        reply.readException();
        return;
    }
    finally
    {
        reply.recycle();
        data.recycle();
    }
  }

  public void updateTmVPNVersionInfo(TmVPNVersionInfo info)
    throws RemoteException
  {
      Parcel data = Parcel.obtain();
      Parcel reply = Parcel.obtain();
    try
    {
        data.writeInterfaceToken("com.pelsavio.vpn.common.IRemoteTmVPNService");
        // The leading int is a presence marker: 1 followed by the object's own fields, or 0 alone
        // for null. The Stub reads the marker first and calls TmVPNVersionInfo.CREATOR only when
        // it is nonzero, so writeToParcel and CREATOR must agree on field order.
        if (info != null)
        {
            data.writeInt(1);
            info.writeToParcel(data, 0);
        }
        else
        {
            data.writeInt(0);
        }
        this.mRemote.transact(3, data, reply, 0);
        reply.readException();
      return;
    }
    finally
    {
        reply.recycle();
        data.recycle();
    }
  }

  public void updateVersion(int version)
    throws RemoteException
  {
      Parcel data = Parcel.obtain();
      Parcel reply = Parcel.obtain();
    try
    {
        data.writeInterfaceToken("com.pelsavio.vpn.common.IRemoteTmVPNService");
        data.writeInt(version);
        // The version int is the only argument of code 2.
        this.mRemote.transact(2, data, reply, 0);
        reply.readException();
    }
    finally
    {
        reply.recycle();
        data.recycle();
    }
  }
}
