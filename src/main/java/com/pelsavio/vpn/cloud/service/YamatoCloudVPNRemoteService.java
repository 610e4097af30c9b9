/*
 * Declares the fifteen remote operations of the cloud VPN service, shared by the Stub that
 * implements them and the Proxy that forwards them over Binder. Each method may throw
 * RemoteException when the Binder call fails or the remote side reports an error.
 */
package com.pelsavio.vpn.cloud.service;

import android.os.IInterface;
import android.os.RemoteException;

import com.pelsavio.vpn.common.TmVPNServiceCallback;
import com.pelsavio.vpn.common.TmVPNStateCallback;

public abstract interface YamatoCloudVPNRemoteService
  extends IInterface
{
  public abstract void blockApp(String packageName)
    throws RemoteException;
  
  public abstract void enableWhiteList(boolean enable)
    throws RemoteException;
  
  public abstract float getDeviceStat(int statType, int statIndex)
    throws RemoteException;
  
  public abstract String getGateway()
    throws RemoteException;
  
  public abstract String getP12CertPwd()
    throws RemoteException;
  
  public abstract boolean isVpnConnected()
    throws RemoteException;
  
  /**
   * Takes a TmVPNServiceCallback, while registerCallback takes a TmVPNStateCallback; both send the
   * client id along with the callback's binder.
   */
  public abstract void register(String clientId, TmVPNServiceCallback callback)
    throws RemoteException;
  
  public abstract void registerCallback(String clientId, TmVPNStateCallback callback)
    throws RemoteException;
  
  public abstract void requestFeatureAPI(int feature, int value)
    throws RemoteException;
  
  public abstract void setVpnConnect(boolean connect, int reason)
    throws RemoteException;
  
  public abstract void startVpn(String config)
    throws RemoteException;
  
  public abstract void stopVpn()
    throws RemoteException;
  
  public abstract void switchVpnService(String serviceName)
    throws RemoteException;
  
  public abstract void unblockApp(String packageName)
    throws RemoteException;
  
  /**
   * Sends only the client id; no callback object crosses for this call.
   */
  public abstract void unregisterCallback(String clientId)
    throws RemoteException;
}
