/*
 * Server side of the same Binder interface: a concrete subclass supplies the service methods, and
 * onTransact decodes incoming transactions and dispatches them to those methods. asInterface lets
 * a client turn an IBinder into an IRemoteTmVPNService. It returns the local object when the
 * binder was registered in the same process, and wraps any other binder in a Proxy. For each code,
 * onTransact checks the interface token, reads the arguments in the order the Proxy wrote them,
 * calls the method, then writes a no-exception header followed by any result.
 */
package com.pelsavio.vpn.common;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class IRemoteTmVPNService$Stub extends Binder
  implements IRemoteTmVPNService
{
  /**
   * Must equal the token the Proxy writes and the name passed to attachInterface and
   * queryLocalInterface; each use repeats the literal, so changing it means changing every copy.
   */
  private static final String DESCRIPTOR = "com.pelsavio.vpn.common.IRemoteTmVPNService";
  /**
   * Each code ties a Proxy call to a case in onTransact; the values 1 through 33 are each used
   * once and must stay equal to the literals used in both classes.
   */
  static final int TRANSACTION_blockApp = 32;
  static final int TRANSACTION_enableProductVPN = 12;
  static final int TRANSACTION_enableProductVPNFeatures = 26;
  static final int TRANSACTION_enableWhiteList = 15;
  static final int TRANSACTION_getCloudFeatures = 24;
  static final int TRANSACTION_getCurrentVpnServiceOwner = 10;
  static final int TRANSACTION_getDeviceStat = 31;
  static final int TRANSACTION_getGateway = 28;
  static final int TRANSACTION_getIsFeatureEnable = 25;
  static final int TRANSACTION_getLatestVersion = 1;
  static final int TRANSACTION_getP12CertPwd = 29;
  static final int TRANSACTION_getRootCA = 19;
  static final int TRANSACTION_getTmCommVersionInfo = 4;
  static final int TRANSACTION_isNeedSwitchToLocal = 27;
  static final int TRANSACTION_isProductVPNEnable = 13;
  static final int TRANSACTION_isVpnConnected = 14;
  static final int TRANSACTION_register = 7;
  static final int TRANSACTION_registerCallback = 8;
  static final int TRANSACTION_reloadNGX = 17;
  static final int TRANSACTION_requestFeatureAPI = 30;
  static final int TRANSACTION_setCloudFeature = 23;
  static final int TRANSACTION_setNginxConf = 20;
  static final int TRANSACTION_setVPNMode = 21;
  static final int TRANSACTION_setVpnConnect = 16;
  static final int TRANSACTION_setVpnServiceOwner = 11;
  static final int TRANSACTION_startYamatoLocalVPN = 18;
  static final int TRANSACTION_stopVpn = 5;
  static final int TRANSACTION_switchVpnService = 6;
  static final int TRANSACTION_unblockApp = 33;
  static final int TRANSACTION_unregisterCallback = 9;
  static final int TRANSACTION_updateProductVpnMode = 22;
  static final int TRANSACTION_updateTmVPNVersionInfo = 3;
  static final int TRANSACTION_updateVersion = 2;

  public IRemoteTmVPNService$Stub()
  {
    // Registering this object under the descriptor is what lets queryLocalInterface in asInterface
    // find it, so callers in the same process skip parceling entirely.
    attachInterface(this, "com.pelsavio.vpn.common.IRemoteTmVPNService");
  }

  public static IRemoteTmVPNService asInterface(IBinder binder)
  {
      IRemoteTmVPNService service = null;
    // A null binder yields null rather than a proxy.
    if (binder == null)
        return service;
      IInterface localInterface = binder.queryLocalInterface("com.pelsavio.vpn.common.IRemoteTmVPNService");
      // A local match means calls go straight to the object; any other binder is wrapped in a
      // Proxy that marshals each call into a Parcel.
      if (localInterface != null && (localInterface instanceof IRemoteTmVPNService))
      {
          service = (IRemoteTmVPNService)localInterface;
      }
      else {
          return new IRemoteTmVPNService$Stub$Proxy(binder);
      }
    return service;
  }

  public IBinder asBinder()
  {
    return this;
  }

    /**
     * Returns true for every code listed here; any other code goes to Binder.onTransact, whose
     * result is returned as is.
     */
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException
    {
        // flag is a local reset to 0 on every call and set to 1 at most once per case, so a true
        // value cannot leak between transactions; one is only the value assigned to it.
        int flag = 0;
        int one = 1;
        boolean handled = true;
        switch (code)
        {
            default:
                handled = super.onTransact(code, data, reply, flags);
                break;
            // Answers this code by writing the interface name into reply, without reading a token
            // or calling any method.
            case 1598968902:
                reply.writeString("com.pelsavio.vpn.common.IRemoteTmVPNService");
                break;
            case 1:
                // enforceInterface reads the token the Proxy wrote first and throws if it differs,
                // so no method runs for a request aimed at another interface; it also leaves the
                // read position at the first argument.
                data.enforceInterface("com.pelsavio.vpn.common.IRemoteTmVPNService");
                int latestVersion = getLatestVersion();
                // The no-exception header goes before the result because the Proxy calls
                // readException before reading the value.
                reply.writeNoException();
                reply.writeInt(latestVersion);
                break;
            case 2:
                data.enforceInterface("com.pelsavio.vpn.common.IRemoteTmVPNService");
                updateVersion(data.readInt());
                reply.writeNoException();
                break;
            case 3:
                data.enforceInterface("com.pelsavio.vpn.common.IRemoteTmVPNService");
                TmVPNVersionInfo versionInfo;
                // Mirrors the Proxy's presence marker: nonzero means a TmVPNVersionInfo follows
                // and is rebuilt by its CREATOR, and zero means the implementation receives null.
                if (data.readInt() != 0)
                    versionInfo = (TmVPNVersionInfo)TmVPNVersionInfo.CREATOR.createFromParcel(data);
                else
                    versionInfo = null;
                updateTmVPNVersionInfo(versionInfo);
                reply.writeNoException();
                break;
            case 4:
                data.enforceInterface("com.pelsavio.vpn.common.IRemoteTmVPNService");
                String commVersionInfo = getTmCommVersionInfo(data.readString());
                reply.writeNoException();
                reply.writeString(commVersionInfo);
                break;
            case 5:
                data.enforceInterface("com.pelsavio.vpn.common.IRemoteTmVPNService");
                stopVpn();
                reply.writeNoException();
                break;
            case 6:
                data.enforceInterface("com.pelsavio.vpn.common.IRemoteTmVPNService");
                switchVpnService(data.readString());
                reply.writeNoException();
                break;
            case 7:
                data.enforceInterface("com.pelsavio.vpn.common.IRemoteTmVPNService");
                // The binder read from data is wrapped by TmVPNServiceCallback.Stub.asInterface,
                // so the implementation receives a callback interface rather than a raw IBinder.
                register(data.readString(), TmVPNServiceCallback.Stub.asInterface(data.readStrongBinder()));
                reply.writeNoException();
                break;
            case 8:
                data.enforceInterface("com.pelsavio.vpn.common.IRemoteTmVPNService");
                registerCallback(data.readString(), TmVPNStateCallback.Stub.asInterface(data.readStrongBinder()));
                reply.writeNoException();
                break;
            case 9:
                data.enforceInterface("com.pelsavio.vpn.common.IRemoteTmVPNService");
                unregisterCallback(data.readString());
                reply.writeNoException();
                break;
            case 10:
                data.enforceInterface("com.pelsavio.vpn.common.IRemoteTmVPNService");
                String currentOwner = getCurrentVpnServiceOwner();
                reply.writeNoException();
                reply.writeString(currentOwner);
                break;
            case 11:
                data.enforceInterface("com.pelsavio.vpn.common.IRemoteTmVPNService");
                setVpnServiceOwner(data.readString());
                reply.writeNoException();
                break;
            case 12:
                data.enforceInterface("com.pelsavio.vpn.common.IRemoteTmVPNService");
                // The name is read into a local first because the flag int must be read before the
                // extra string. Java evaluates the remaining call arguments left to right, so the
                // readString for extra runs last, matching the Proxy's write order.
                String vpnProductName = data.readString();
                if (data.readInt() != 0)
                    flag = one;
                enableProductVPN(vpnProductName, flag != 0, data.readString());
                reply.writeNoException();
                break;
            case 13:
                data.enforceInterface("com.pelsavio.vpn.common.IRemoteTmVPNService");
                boolean productVpnEnabled = isProductVPNEnable(data.readString());
                reply.writeNoException();
                // The boolean result crosses as 1 or 0, and the Proxy treats any nonzero int as
                // true.
                reply.writeInt(productVpnEnabled ? 1 : 0);
                break;
            case 14:
                data.enforceInterface("com.pelsavio.vpn.common.IRemoteTmVPNService");
                boolean vpnConnected = isVpnConnected();
                reply.writeNoException();
                reply.writeInt(vpnConnected ? 1 : 0);
                break;
            case 15:
                data.enforceInterface("com.pelsavio.vpn.common.IRemoteTmVPNService");
                if (data.readInt() != 0)
                    flag = one;
                enableWhiteList(flag != 0);
                reply.writeNoException();
                break;
            case 16:
                data.enforceInterface("com.pelsavio.vpn.common.IRemoteTmVPNService");
                // Two booleans arrive back to back: the first is decoded inline as connect, the
                // second through flag as option, and the trailing int becomes the third argument.
                // For a Proxy call setVpnConnect(true, false, 5) the ints are 1, 0, 5, giving
                // connect true, flag 0 and value 5.
                boolean connect = data.readInt() != 0;
                if (data.readInt() != 0)
                    flag = one;
                setVpnConnect(connect, flag != 0, data.readInt());
                reply.writeNoException();
                break;
            case 17:
                data.enforceInterface("com.pelsavio.vpn.common.IRemoteTmVPNService");
                reloadNGX();
                reply.writeNoException();
                break;
            case 18:
                data.enforceInterface("com.pelsavio.vpn.common.IRemoteTmVPNService");
                startYamatoLocalVPN();
                reply.writeNoException();
                break;
            case 19:
                data.enforceInterface("com.pelsavio.vpn.common.IRemoteTmVPNService");
                String rootCA = getRootCA();
                reply.writeNoException();
                reply.writeString(rootCA);
                break;
            case 20:
                data.enforceInterface("com.pelsavio.vpn.common.IRemoteTmVPNService");
                // The three readString calls run left to right as Java argument evaluation, giving
                // key, value and extra in the order the Proxy wrote them.
                setNginxConf(data.readString(), data.readString(), data.readString());
                reply.writeNoException();
                break;
            case 21:
                data.enforceInterface("com.pelsavio.vpn.common.IRemoteTmVPNService");
                setVPNMode(data.readInt());
                reply.writeNoException();
                break;
            case 22:
                data.enforceInterface("com.pelsavio.vpn.common.IRemoteTmVPNService");
                String modeProductName = data.readString();
                if (data.readInt() != 0)
                    flag = one;
                updateProductVpnMode(modeProductName, flag != 0);
                reply.writeNoException();
                break;
            case 23:
                data.enforceInterface("com.pelsavio.vpn.common.IRemoteTmVPNService");
                int cloudFeature = data.readInt();
                if (data.readInt() != 0)
                    flag = one;
                setCloudFeature(cloudFeature, flag != 0);
                reply.writeNoException();
                break;
            case 24:
                data.enforceInterface("com.pelsavio.vpn.common.IRemoteTmVPNService");
                int cloudFeatures = getCloudFeatures();
                reply.writeNoException();
                reply.writeInt(cloudFeatures);
                break;
            case 25:
                data.enforceInterface("com.pelsavio.vpn.common.IRemoteTmVPNService");
                int featureEnable = getIsFeatureEnable(data.readInt());
                reply.writeNoException();
                reply.writeInt(featureEnable);
                break;
            case 26:
                data.enforceInterface("com.pelsavio.vpn.common.IRemoteTmVPNService");
                String featuresProductName = data.readString();
                if (data.readInt() != 0)
                    flag = one;
                // After the name and flag, extra and then features are read in argument order,
                // matching the four writes in the Proxy's enableProductVPNFeatures.
                enableProductVPNFeatures(featuresProductName, flag != 0, data.readString(), data.readInt());
                reply.writeNoException();
                break;
            case 27:
                data.enforceInterface("com.pelsavio.vpn.common.IRemoteTmVPNService");
                int needSwitchToLocal = isNeedSwitchToLocal(data.readString());
                reply.writeNoException();
                reply.writeInt(needSwitchToLocal);
                break;
            case 28:
                data.enforceInterface("com.pelsavio.vpn.common.IRemoteTmVPNService");
                String gateway = getGateway();
                reply.writeNoException();
                reply.writeString(gateway);
                break;
            case 29:
                data.enforceInterface("com.pelsavio.vpn.common.IRemoteTmVPNService");
                String certPwd = getP12CertPwd();
                reply.writeNoException();
                reply.writeString(certPwd);
                break;
            case 30:
                data.enforceInterface("com.pelsavio.vpn.common.IRemoteTmVPNService");
                // feature and request are read in argument order, matching the Proxy's writes.
                requestFeatureAPI(data.readInt(), data.readInt());
                reply.writeNoException();
                break;
            case 31:
                data.enforceInterface("com.pelsavio.vpn.common.IRemoteTmVPNService");
                float deviceStat = getDeviceStat(data.readInt(), data.readInt());
                reply.writeNoException();
                // Written with writeFloat, which the Proxy reads back with readFloat.
                reply.writeFloat(deviceStat);
                break;
            case 32:
                data.enforceInterface("com.pelsavio.vpn.common.IRemoteTmVPNService");
                blockApp(data.readString());
                reply.writeNoException();
                break;
            case 33:
                data.enforceInterface("com.pelsavio.vpn.common.IRemoteTmVPNService");
                unblockApp(data.readString());
                reply.writeNoException();
        }
        // handled stays true for every listed case and is replaced only on the default path.
        return handled;
    }
}
