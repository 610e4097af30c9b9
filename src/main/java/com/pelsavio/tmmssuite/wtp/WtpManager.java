package com.pelsavio.tmmssuite.wtp;

import wtpimpl.WtpManagerImpl;

/** Entry to the web threat protection manager; callers cast the instance to WtpManagerImpl. */
public abstract class WtpManager {
    private static WtpManager instance;

    public static synchronized WtpManager getInstance() {
        if (instance == null) {
            instance = new WtpManagerImpl();
        }
        return instance;
    }
}
