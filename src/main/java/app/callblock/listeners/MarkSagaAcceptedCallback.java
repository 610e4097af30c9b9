/*
 * Records acceptance by storing true under the saga_dcn2_accepted key in the shared store, then
 * returns null.
 */
package app.callblock.listeners;

import android.app.AlertDialog;

import app.callblock4.EmergencyContactStore;

import kotlin.jvm.functions.Function1;

public final class MarkSagaAcceptedCallback implements Function1 {

    public MarkSagaAcceptedCallback() {
    }

    @Override
    public final Object invoke(Object obj) {
        AlertDialog dialog = (AlertDialog) obj;
        EmergencyContactStore.store.putBoolean("saga_dcn2_accepted", true);
        return null;
    }
}
