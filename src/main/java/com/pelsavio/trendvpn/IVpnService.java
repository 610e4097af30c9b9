package com.pelsavio.trendvpn;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * Binder interface between ContentShieldService (the VPN) and VpnUrlChecker, which answers its
 * block checks. Both run in the app's process, so the binder is always the local Stub.
 */
public interface IVpnService extends IInterface {

    /** @return true when the DNS query must be blocked. */
    boolean checkDNSQuery(String domain);

    /** @return true when the connection must be blocked. */
    boolean checkConnection(int sourceUid, String ip, int destinationPort, String domain, int protocol);

    boolean checkNeedHandleIp(int version, String destinationIp);

    void handleIpPkt(int protocol, byte[] message, int length);

    /** The next packet to write to the tun device, or null when there is none. */
    byte[] getPktToWriteTun();

    void handleDnsRequestPkt(byte[] message, int length);

    /** The verdict with the block page values, or null when no block page is shown. */
    IBlockRecord checkHttpBlockPage(int sourceUid, int destinationPort, String url, String ip, int protocol);

    abstract class Stub extends Binder implements IVpnService {
        private static final String DESCRIPTOR = "com.pelsavio.trendvpn.IVpnService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The service behind binder, or null when binder is null or serves another interface. */
        public static IVpnService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IVpnService ? (IVpnService) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
