/*
 * Lock action whose method a returns true only if the inherited a returns true, allowLocalLock is
 * set, and AntiTheftState is not already locking. The constructor stores its flags and takes the
 * application context from AppGlobals.
 */
package devicelock;

import app.log.AppGlobals;
import app.log.Logger2;

import antitheft.AntiTheftState;

import android.content.Context;

import com.bumptech.glide.e_2;

/**
 * LocalDeviceLockAction
 */
public final class LocalDeviceLockAction extends e_2 {
    public final boolean allowLock;
    public final boolean allowUnlock;
    public final boolean allowNotify;
    public final boolean allowLocalLock;
    public final Context context;

    public LocalDeviceLockAction(boolean allowLock, boolean allowUnlock, boolean allowNotify, boolean allowDeviceLock, boolean allowLocalLock) {
        this.allowLock = allowLock;
        this.allowUnlock = allowUnlock;
        this.allowNotify = allowNotify;
        this.allowLocalLock = allowLocalLock;
        this.context = AppGlobals.appContext;
    }

    @Override
    public final boolean a(boolean userInitiate, boolean forceLock) {
        
        // Being mid-lock only writes trace lines here. The refusal comes from the return
        // expression below.
        if (AntiTheftState.isLocking) {
            Logger2.trace("LocalDeviceLockAction", "already locking, don't start a new lock");// avoid sending a lock command while locking
            Logger2.trace("TMMSLDP", "LocalDeviceLockAction already locking, don't start a new lock");
        }
        // The inherited call runs first and is evaluated even while locking, because the locking
        // flag is checked last.
        return super.a(userInitiate, forceLock) && this.allowLocalLock && !AntiTheftState.isLocking;
    }

    
}
