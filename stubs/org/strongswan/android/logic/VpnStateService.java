// Stand-in for strongSwan's org.strongswan.android.logic.VpnStateService (not published as an
// artifact): a bound service that holds the VPN connection state and tells listeners when it
// changes. CharonVpnService (also a stand-in) sets the state.
package org.strongswan.android.logic;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.util.concurrent.CopyOnWriteArrayList;

public class VpnStateService extends Service {
    /** Connection states, then the error states a failed connection reports. */
    public enum State {
        DISABLED,
        CONNECTING,
        CONNECTED,
        DISCONNECTING,
        STATE_GENERIC_ERROR,
        STATE_AUTH_ERROR,
        STATE_PEER_AUTH_ERROR,
        STATE_LOOKUP_ERROR,
        STATE_UNREACHABLE_ERROR,
        STATE_DEVICE_NOT_SUPPORT_ERROR,
        STATE_UNKNOWN;

        /** The state with the given number (its position above); STATE_UNKNOWN for any other number. */
        public static State getVpnStateFromInt(int value) {
            State[] all = values();
            return value >= 0 && value < all.length ? all[value] : STATE_UNKNOWN;
        }
    }

    public enum ErrorState {
        NO_ERROR,
        AUTH_FAILED,
        PEER_AUTH_FAILED,
        LOOKUP_FAILED,
        UNREACHABLE,
        GENERIC_ERROR
    }

    public interface VpnStateListener {
        void stateChanged();
    }

    public class LocalBinder extends Binder {
        public VpnStateService getService() {
            return VpnStateService.this;
        }
    }

    private static volatile State sState = State.DISABLED;
    private static volatile ErrorState sError = ErrorState.NO_ERROR;
    private static final CopyOnWriteArrayList<VpnStateListener> LISTENERS = new CopyOnWriteArrayList<>();
    private final IBinder binder = new LocalBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public State getState() {
        return sState;
    }

    public ErrorState getErrorState() {
        return sError;
    }

    public void registerListener(VpnStateListener listener) {
        LISTENERS.add(listener);
    }

    public void unregisterListener(VpnStateListener listener) {
        LISTENERS.remove(listener);
    }

    public void disconnect() {
        setState(State.DISCONNECTING, ErrorState.NO_ERROR);
        setState(State.DISABLED, ErrorState.NO_ERROR);
    }

    static void setState(State state, ErrorState error) {
        sState = state;
        sError = error;
        for (VpnStateListener l : LISTENERS) {
            l.stateChanged();
        }
    }
}
