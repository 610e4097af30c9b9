/*
 * Declares the calls a client can make on the remote VPN control service. IRemoteTmVPNService$Stub
 * implements it on the service side and IRemoteTmVPNService$Stub$Proxy on the client side, and
 * every method may throw RemoteException when the call goes through a Binder transaction.
 * Extending IInterface adds asBinder, which both classes implement to expose the underlying
 * binder.
 */
package com.pelsavio.vpn.common;

import android.os.IInterface;
import android.os.RemoteException;

public abstract interface IRemoteTmVPNService extends IInterface
{
  public abstract void blockApp(String packageName)
    throws RemoteException;

  public abstract void enableProductVPN(String productName, boolean enable, String extra)
    throws RemoteException;

  public abstract void enableProductVPNFeatures(String productName, boolean enable, String extra, int features)
    throws RemoteException;

  public abstract void enableWhiteList(boolean enable)
    throws RemoteException;

  public abstract int getCloudFeatures()
    throws RemoteException;

  public abstract String getCurrentVpnServiceOwner()
    throws RemoteException;

  public abstract float getDeviceStat(int type, int option)
    throws RemoteException;

  public abstract String getGateway()
    throws RemoteException;

  public abstract int getIsFeatureEnable(int feature)
    throws RemoteException;

  public abstract int getLatestVersion()
    throws RemoteException;

  public abstract String getP12CertPwd()
    throws RemoteException;

  public abstract String getRootCA()
    throws RemoteException;

  public abstract String getTmCommVersionInfo(String key)
    throws RemoteException;

  public abstract int isNeedSwitchToLocal(String productName)
    throws RemoteException;

  public abstract boolean isProductVPNEnable(String productName)
    throws RemoteException;

  public abstract boolean isVpnConnected()
    throws RemoteException;

  /**
   * callback may be null; only its binder is sent, so the service ends up with a reference to the
   * caller's object rather than a copy of it.
   */
  public abstract void register(String productName, TmVPNServiceCallback callback)
    throws RemoteException;

  public abstract void registerCallback(String productName, TmVPNStateCallback callback)
    throws RemoteException;

  public abstract void reloadNGX()
    throws RemoteException;

  public abstract void requestFeatureAPI(int feature, int request)
    throws RemoteException;

  public abstract void setCloudFeature(int feature, boolean enable)
    throws RemoteException;

  public abstract void setNginxConf(String key, String value, String extra)
    throws RemoteException;

  public abstract void setVPNMode(int mode)
    throws RemoteException;

  /**
   * Both booleans and the int travel by position in this order, so reordering the parameters means
   * changing the Proxy writes and the Stub reads together.
   */
  public abstract void setVpnConnect(boolean connect, boolean option, int value)
    throws RemoteException;

  public abstract void setVpnServiceOwner(String owner)
    throws RemoteException;

  public abstract void startYamatoLocalVPN()
    throws RemoteException;

  public abstract void stopVpn()
    throws RemoteException;

  public abstract void switchVpnService(String owner)
    throws RemoteException;

  public abstract void unblockApp(String packageName)
    throws RemoteException;

  public abstract void unregisterCallback(String productName)
    throws RemoteException;

  public abstract void updateProductVpnMode(String productName, boolean enable)
    throws RemoteException;

  /**
   * info may be null; a presence marker in the Parcel lets the Stub pass null through to the
   * implementation.
   */
  public abstract void updateTmVPNVersionInfo(TmVPNVersionInfo info)
    throws RemoteException;

  public abstract void updateVersion(int version)
    throws RemoteException;
}
