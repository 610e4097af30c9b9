package com.pelsavio.tmmssuite.gpblocker;

import android.os.IBinder;

/** The binder that the pre-install scan service hands to PlugTmmsJni when it binds. */
public interface GpBlockerBinderInterface extends IBinder, GpBlockerRemoteService {
}
