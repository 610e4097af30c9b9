package app.callblock;

import com.pelsavio.callblock.CallManager;

/**
 * CallManagerHolder
 *
 * Holds the CallManager companion instance.
 */
public abstract class CallManagerHolder {

    public static final CallManager.Companion companion = CallManager.Companion;

}
