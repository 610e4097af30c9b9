package com.pelsavio.tmmssuite.consumer.main.ui;

/**
 * The main entry's license-broadcast state, shared with its ActionReceiver. a holds that receiver
 * once registered, b the TmmsSuiteComMainEntry, c the job cancelled in onDestroy and d the
 * NetworkJobManager.
 */
public final class MainLicenseHelper {
    public Object a;
    public Object b;
    public Object c;
    public Object d;
}
