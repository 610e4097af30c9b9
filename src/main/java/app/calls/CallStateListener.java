/*
 * Forwards each telephony call-state change to CallIncomingReceiver's static handler after the
 * platform listener runs its own handling.
 */
package app.calls;

import android.telephony.PhoneStateListener;

import com.pelsavio.callblock.receiver.CallIncomingReceiver;

public final class CallStateListener extends PhoneStateListener {

    @Override // android.telephony.PhoneStateListener
    public final void onCallStateChanged(int state, String phone) {
        super.onCallStateChanged(state, phone);
        CallIncomingReceiver.onCallStateChanged(state, phone);
    }
}
